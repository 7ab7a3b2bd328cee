package com.example.architectgame

/**
 * An ending as EndingScreen shows it; isFaia marks the Fellowship endings.
 */
data class Ending(val id: String, val title: String, val flavor: String, val tenYears: String, val isFaia: Boolean = false)
