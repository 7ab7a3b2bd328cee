/*
 * Describes one competition content item: its costs, timing, score thresholds and three result
 * records. Every property has a default, so an instance can be built when only some fields are
 * supplied.
 */
package com.example.architectgame

/**
 * By default it is a one-shot "core" item of type "competition", with weight 1 and the school list
 * "ALL". Each outcome defaults to an empty CompetitionOutcome, which carries no effects, flags or
 * arc.
 */
data class Competition(
    override val id: String = "",
    override val type: String = "competition",
    override val schemaVersion: Int = 1,
    override val bundle: String = "core",
    override val eligibility: String? = null,
    override val weight: Float = 1f,
    override val oneShot: Boolean = true,
    override val tags: List<String> = emptyList(),
    override val appliesToSchools: List<String> = listOf("ALL"),
    val title: String = "",
    val realWorldInspiration: String = "",
    val category: String = "",
    val entryFee: Int = 0,
    val energyCostPerMonth: Int = 0,
    val durationMonths: Int = 0,
    val resultDelayMonths: Int = 0,
    val modifierStackId: String? = null,
    val shortlistThreshold: Int = 0,
    val winThreshold: Int = 0,
    val onWin: CompetitionOutcome = CompetitionOutcome(),
    val onShortlist: CompetitionOutcome = CompetitionOutcome(),
    val onNoMention: CompetitionOutcome = CompetitionOutcome(),
    val riskFlags: List<String> = emptyList(),
    val flavorText: String = ""
) : ContentItem
