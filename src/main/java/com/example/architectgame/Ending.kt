package com.example.architectgame

/**
 * isFaia is false unless a caller passes true.
 */
data class Ending(val id: String, val title: String, val flavor: String, val tenYears: String, val isFaia: Boolean = false)
