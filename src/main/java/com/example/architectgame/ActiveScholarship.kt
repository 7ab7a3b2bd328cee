package com.example.architectgame

/**
 * A scholarship held by the player. [active] is the only mutable field.
 */
data class ActiveScholarship(
    val name: String = "",
    val annualAward: Int = 0,
    val requiresGpa: Int = 0,
    val description: String = "",
    var active: Boolean = true,
)
