/*
 * One competition result: integer effects by key, flags to set and an optional arc.
 */
package com.example.architectgame

data class CompetitionOutcome(
    val effects: Map<String, Int> = emptyMap(),
    val setFlags: List<String> = emptyList(),
    val triggersArc: String? = null
)
