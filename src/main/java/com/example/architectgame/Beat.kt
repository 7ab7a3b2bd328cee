/*
 * Groups a month offset, text and choices; every field defaults to zero or empty.
 */
package com.example.architectgame

data class Beat(
    val monthOffset: Int = 0,
    val text: String = "",
    val choices: List<Choice> = emptyList(),
)
