package com.example.architectgame

/**
 * A modifier stack template: title + threshold + random roll range + lines.
 */
data class ModifierStackTemplate(
    override val id: String = "",
    override val type: String = "modifier_stack",
    override val schemaVersion: Int = 1,
    override val bundle: String = "core",
    override val eligibility: String? = null,
    override val weight: Float = 1f,
    override val oneShot: Boolean = false,
    override val tags: List<String> = emptyList(),
    override val appliesToSchools: List<String> = listOf("ALL"),
    val title: String = "",
    val threshold: Int = 0,
    val randomMin: Int = 0,
    val randomMax: Int = 15,
    val lines: List<ModifierLine> = emptyList()
) : ContentItem
