package com.example.architectgame

/**
 * An ending [ContentItem]. Carries the ending's display text plus a [requiredNpcsForBestText] list
 * and a nullable [eligibility] expression.
 */
data class EndingContent(
    override val id: String = "",
    override val type: String = "ending",
    override val schemaVersion: Int = 1,
    override val bundle: String = "core",
    override val eligibility: String? = null,
    override val weight: Float = 1f,
    override val oneShot: Boolean = true,
    override val tags: List<String> = emptyList(),
    override val appliesToSchools: List<String> = listOf("ALL"),
    /** The epitaph headline. */
    val title: String = "",
    val category: String = "",
    /** True for Faia endings. */
    val isFaia: Boolean = false,
    val flavorText: String = "",
    val tenYearsLater: String = "",
    /** Names of the NPCs that gate the best-text variant. */
    val requiredNpcsForBestText: List<String> = emptyList(),
    val signatureImageReference: String = "",
) : ContentItem
