package com.example.architectgame

/**
 * A narrative arc built from [Beat]s, with payoffs and the endings it
 * unlocks or blocks.
 */
data class Arc(
    override val id: String = "",
    override val type: String = "arc",
    override val schemaVersion: Int = 1,
    override val bundle: String = "core",
    override val eligibility: String? = null,
    override val weight: Float = 1.0f,
    override val oneShot: Boolean = true,
    override val tags: List<String> = emptyList(),
    override val appliesToSchools: List<String> = listOf("ALL"),

    val title: String = "",
    val spine: String = "",
    val durationMonths: Int = 0,

    val npcs: List<String> = emptyList(),
    val beats: List<Beat> = emptyList(),
    val payoffs: ArcPayoffs = ArcPayoffs(),

    val unlocksEndings: List<String> = emptyList(),
    val blocksEndings: List<String> = emptyList(),

    val authoringNotes: String = "",
) : ContentItem
