package com.dorlaren.core.geo

import java.text.Collator
import java.util.Locale

/**
 * Pure grouping + filtering over the town registry: buckets towns under their governorate,
 * sorts them, and narrows the tree by a search query.
 */
object TownGrouping {

    /**
     * Bucket [towns] into [TownGroup]s by governorate. Towns inside a group are sorted by name with
     * [byName]; groups are ordered by `sort_order` (missing governorates last), then by governorate
     * name using the same comparator.
     */
    fun groups(
        towns: List<TownEntry>,
        byName: Comparator<String>,
    ): List<TownGroup> {
        // LinkedHashMap keeps governorates in first-seen order. The later sort is stable, so
        // groups tied on both sort_order and name keep that input order.
        val townsByGovernorate = LinkedHashMap<String?, MutableList<TownEntry>>()
        val governorates = HashMap<String?, GovernorateSummary?>()
        for (town in towns) {
            townsByGovernorate.getOrPut(town.governorateId) { mutableListOf() }.add(town)
            // When towns disagree, the last town seen decides the governorate summary for its id.
            governorates[town.governorateId] = town.governorate
        }
        return townsByGovernorate.map { (governorateId, members) ->
            TownGroup(
                governorate = governorates[governorateId],
                towns = members.sortedWith { a, b -> byName.compare(a.name, b.name) },
            )
        }.sortedWith(
            compareBy<TownGroup> { it.governorate?.sort_order ?: Int.MAX_VALUE }
                .thenComparator { a, b -> byName.compare(a.governorateName.orEmpty(), b.governorateName.orEmpty()) },
        )
    }

    /**
     * Folded names that occur more than once across [towns]; such towns need their parent
     * governorate shown to be told apart.
     */
    fun sharedFoldedNames(towns: List<TownEntry>): Set<String> {
        val counts = HashMap<String, Int>()
        for (town in towns) {
            // For example, two towns whose names fold to the same string give a count of 2, so
            // that folded name is returned.
            counts[town.foldedName] = (counts[town.foldedName] ?: 0) + 1
        }
        return counts.filterValues { it > 1 }.keys
    }

    /**
     * Does [town] match the already search-folded [foldedNeedle]? An empty needle matches everything.
     * Otherwise the precomputed [TownEntry.foldedName] is checked first, then the folded aliases in
     * [TownEntry.foldedSearchNames].
     */
    fun matchesFolded(town: TownEntry, foldedNeedle: String): Boolean {
        if (foldedNeedle.isEmpty()) return true
        return town.foldedName.contains(foldedNeedle) ||
            town.foldedSearchNames.any { it.contains(foldedNeedle) }
    }

    /** Convenience: does [town] match the unfolded [query]? Folds via [foldForSearch] + [matchesFolded]. */
    fun matches(town: TownEntry, query: String): Boolean =
        matchesFolded(town, foldForSearch(query))

    /**
     * Narrow [groups] to towns matching [query], folding the query once. Groups left empty are
     * dropped. An empty query returns [groups] unchanged.
     */
    fun filtered(groups: List<TownGroup>, query: String): List<TownGroup> {
        val needle = foldForSearch(query)
        // An empty needle returns the very same list instance, so the caller gets no copy.
        if (needle.isEmpty()) return groups
        return groups.mapNotNull { group ->
            val hits = group.towns.filter { matchesFolded(it, needle) }
            // The filter keeps each town's existing position, so the hits stay in collator order
            // without sorting again.
            if (hits.isEmpty()) null else group.copy(towns = hits)
        }
    }

    /** Total town count across [groups]. */
    fun count(groups: List<TownGroup>): Int = groups.sumOf { it.towns.size }
}

/**
 * Town-name comparator backed by a [Collator] for the given language tag.
 */
fun townNameCollator(languageTag: String): Comparator<String> {
    // A tag that Locale cannot parse gives an empty locale rather than an error.
    val collator = Collator.getInstance(Locale.forLanguageTag(languageTag))
    return Comparator { a, b -> collator.compare(a, b) }
}
