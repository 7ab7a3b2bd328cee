/*
 * Holds one accomplishment record; every field has a default, so it can be built with no
 * arguments.
 */
package com.example.architectgame

data class Accomplishment(
    val id: String = "",
    val month: Int = 0,
    val category: AccCategory = AccCategory.BUILT_WORK,
    val label: String = "",
    val weight: Int = 1,
    val tags: List<String> = emptyList(),
    val sourceEventId: String = "",
)
