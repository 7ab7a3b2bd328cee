package com.example.architectgame

/** One row in the modifier stack. `value` is signed; negatives render in the danger colour. */
data class ModifierLineEntry(
    val label: String,
    val value: Int,
    val show: Boolean = true,     // shown to the player
    val hidden: Boolean = false,
    val renderPlain: Boolean = false
)
