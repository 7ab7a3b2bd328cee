package com.example.architectgame

/**
 * Data record pairing a choice label with impacts, unlocks, blocks and notes.
 */
data class TreeChoice(
    val label: String,
    val statImpacts: Map<String, Any?>,
    val unlocks: List<String>,
    val blocks: List<String>,
    val next: String?,
    val notes: String?
)
