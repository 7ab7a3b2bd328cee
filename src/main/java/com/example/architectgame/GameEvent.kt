package com.example.architectgame

/**
 * oneShot defaults to true, so a repeatable event must set it to false.
 */
data class GameEvent(
    val id: String,
    val title: String,
    val body: String,
    val choices: List<GameChoice>,
    val tags: Set<String> = emptySet(),
    /** Optional extra trigger condition. */
    val requires: ((GameState) -> Boolean)? = null,
    /** If true, this event is meant to happen only once. */
    val oneShot: Boolean = true
)
