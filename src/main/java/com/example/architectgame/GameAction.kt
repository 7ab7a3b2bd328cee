/*
 * Describes one player activity as an immutable record: an energy cost, stat effects keyed by
 * name, optional gating and filtering, and text variants from which a flavor line is drawn.
 */
package com.example.architectgame

/**
 * An activity the player can take, with its energy cost and stat effects.
 */
data class GameAction(
    val label: String,
    val energyCost: Int,
    val effects: Map<String, Int>,
    val flavorVariants: List<String>,
    val eventTags: Set<String> = emptySet(),
    val areDivision: AreDivision? = null,
    val axpBump: Int = 0,
    val axpDivisionIndex: Int = -1,
    val available: ((GameState) -> Boolean)? = null,
    val lockedHint: String? = null,
    val schoolFilter: Set<SchoolType> = emptySet(),
    val category: ActionCategory = ActionCategory.SELF_CARE
) {
    /**
     * Each call can give a different variant; the empty-list guard is needed because Kotlin's
     * random() throws on an empty list.
     */
    fun pickFlavor(): String = if (flavorVariants.isEmpty()) "" else flavorVariants.random()
    /**
     * Unlike pickFlavor, this always yields the first variant, or an empty string when there are
     * none.
     */
    val flavor: String get() = flavorVariants.firstOrNull() ?: ""
}
