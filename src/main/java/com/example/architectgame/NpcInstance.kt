/*
 * Holds one NPC's per-game record; affinity, trust, lastSeenMonth and active can change, while the
 * other fields are fixed at creation.
 */
package com.example.architectgame

data class NpcInstance(
    val id: String = "",
    val name: String = "",
    val role: String = "",
    val designCamp: String? = null,
    var affinity: Int = 0,
    var trust: Int = 0,
    var lastSeenMonth: Int = 0,
    var active: Boolean = true,
    val isClassmate: Boolean = false,
    val tags: List<String> = emptyList()
)
