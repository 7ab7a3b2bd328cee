package com.example.architectgame

/**
 * Equality compares the requires lambda by reference, so otherwise identical choices can differ.
 */
data class GameChoice(
    val text: String,
    val deltas: Map<String, Int> = emptyMap(),
    val addFlag: String? = null,
    /** Id of the event that should follow this choice. */
    val nextEventId: String? = null,
    /** Optional gate on the player's stats. */
    val requires: ((Stats) -> Boolean)? = null,
    /** Marks a choice as an ending. */
    val triggerEnding: String? = null
)
