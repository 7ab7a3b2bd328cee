/*
 * Holds an arc's payoff texts for its best, worst and middle paths, each empty by default.
 */
package com.example.architectgame

data class ArcPayoffs(
    val onBestPath: String = "",
    val onWorstPath: String = "",
    val onMiddlePath: String = "",
)
