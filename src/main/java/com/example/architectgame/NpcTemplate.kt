/*
 * Defines an NPC content item: the shared ContentItem fields plus name, role, starting affinity
 * and trust, and decay and persistence settings.
 */
package com.example.architectgame

/**
 * Omitted fields take these defaults; appliesToSchools defaults to "ALL", which NpcSystem treats
 * as every school.
 */
data class NpcTemplate(
    override val id: String = "",
    override val type: String = "npc",
    override val schemaVersion: Int = 1,
    override val bundle: String = "core",
    override val eligibility: String? = null,
    override val weight: Float = 1f,
    override val oneShot: Boolean = false,
    override val tags: List<String> = emptyList(),
    override val appliesToSchools: List<String> = listOf("ALL"),
    val name: String = "",
    val role: String = "",
    val designCamp: String? = null,
    val startingAffinity: Int = 0,
    val startingTrust: Int = 0,
    val decayGraceMonths: Int = 3,
    val decayRatePerMonth: Int = 3,
    val crossPhasePersistThreshold: Int = 50,
    val bio: String = "",
    val backstoryTags: List<String> = emptyList()
) : ContentItem
