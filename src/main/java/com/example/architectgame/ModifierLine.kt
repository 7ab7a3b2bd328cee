package com.example.architectgame

/** One line of a [ModifierStackTemplate] as content describes it. */
data class ModifierLine(val label: String = "", val value: Int = 0)
