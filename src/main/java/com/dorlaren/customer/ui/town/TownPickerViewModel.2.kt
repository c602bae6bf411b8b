package com.dorlaren.customer.ui.town

import com.dorlaren.core.geo.TownEntry
import com.dorlaren.customer.data.CustomerRepository
import com.dorlaren.customer.data.CustomerSessionStore
import com.dorlaren.customer.data.TownResponse

// The source name is only listed when it differs from the displayed name.
internal fun TownResponse.toTownEntry(sourceNamesById: Map<String, String>): TownEntry =
  TownEntry(
    id = id,
    name = name.value,
    governorate = governorate,
    sourceNames = listOfNotNull(sourceNamesById[id]?.takeIf { it != name.value }),
  )

// Stores the town in the session once the repository confirms it; false if the lookup fails.
internal suspend fun CustomerRepository.chooseTown(
  session: CustomerSessionStore,
  townId: String,
): Boolean {
  // A failed lookup, or one that yields no town, returns before the session is touched.
  val town = getTown(townId).getOrNull() ?: return false
  // Stores the id the repository returned, not the requested one.
  session.townId = town.id
  return true
}
