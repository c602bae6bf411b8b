/*
 * Defines the closed set of row kinds a town list can hold, each exposing a string key. Fixed rows
 * use constant keys, while governorate and town rows build theirs from ids.
 */
package com.dorlaren.customer.ui.town

import com.dorlaren.core.geo.TownEntry
import com.dorlaren.core.geo.TownGroup
import com.dorlaren.core.geo.TownList

sealed interface TownRow {
  /**
   * Prefixes keep kinds apart, so a governorate and a town both with id 7 get governorate-7 and
   * town-7.
   */
  val key: String
  data object Loading : TownRow { override val key = "loading" }
  data object Search : TownRow { override val key = "search" }
  data object Locate : TownRow { override val key = "locate" }
  data object Language : TownRow { override val key = "language" }
  data object Description : TownRow { override val key = "description" }
  data object ResultCount : TownRow { override val key = "result-count" }
  data object BrowseOther : TownRow { override val key = "browse-other" }
  data class Governorate(
    val group: TownGroup,
    val open: Boolean,
  ) : TownRow {
    /**
     * Two rows share this key if their groups share a governorateId.
     */
    override val key = "governorate-${group.governorateId}"
  }
  data class Town(
    val town: TownEntry,
    val list: TownList,
  ) : TownRow {
    override val key = "town-${town.id}"
  }
  data object ListFailed : TownRow { override val key = "list-failed" }
  data object NoResults : TownRow { override val key = "no-results" }
  data object SelectFailed : TownRow { override val key = "select-failed" }
}
