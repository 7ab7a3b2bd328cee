/*
 * Describes one option as immutable data: a label, integer changes keyed by name, and an optional
 * flag, delayed reference, next beat or ending.
 */
package com.example.architectgame

/**
 * Each nullable property defaults to null.
 */
data class Choice(
    val label: String = "",
    val requires: String? = null,
    val visibleModifiers: String = "",
    val effects: Map<String, Int> = emptyMap(),
    val npcChanges: Map<String, Int> = emptyMap(),
    val setFlag: String? = null,
    val delayed: DelayedRef? = null,
    val nextBeat: Int? = null,
    val ending: String? = null
)
