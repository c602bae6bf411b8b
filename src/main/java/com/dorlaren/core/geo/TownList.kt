package com.dorlaren.core.geo

/**
 * A loaded town registry plus the per-registry state the picker UI needs: the name collator, the
 * grouped tree, the shared names and a memo of [groupsMatching] results.
 */
class TownList(val towns: List<TownEntry>, languageTag: String) {

    private val byName: Comparator<String> = townNameCollator(languageTag)
    val groups: List<TownGroup> = TownGrouping.groups(towns, byName)
    private val sharedFoldedNames: Set<String> = TownGrouping.sharedFoldedNames(towns)

    // Memo keyed on (query, without): recompute the filtered, sorted tree only when either changes.
    // `without = null` filters the full tree; a non-null id rebuilds the tree minus that town.
    private val matching = HashMap<MatchQuery, List<TownGroup>>()

    /**
     * Memo entries are never removed, so one result per distinct (query, without) pair is kept for
     * as long as this TownList lives.
     */
    fun groupsMatching(query: String, without: String? = null): List<TownGroup> {
        val key = MatchQuery(query, without)
        return matching.getOrPut(key) {
            // This regroups the remaining towns rather than filtering [groups]. An id that matches
            // no town yields the same tree as [groups].
            val base = if (without == null) groups else TownGrouping.groups(towns.filter { it.id != without }, byName)
            TownGrouping.filtered(base, query)
        }
    }

    /**
     * This counts names across the whole registry, including a town left out through `without`.
     */
    fun isShared(town: TownEntry): Boolean = town.foldedName in sharedFoldedNames

    private data class MatchQuery(val query: String, val without: String?)
}
