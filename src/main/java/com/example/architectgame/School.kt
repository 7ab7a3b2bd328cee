/*
 * Describes one school as a content item: the shared ContentItem fields come first, defaulting to
 * type "school", bundle "core", weight 1 and applying to "ALL" schools, followed by school details
 * such as tuition tier, cost-of-living multiplier, cohort NPC ids and an optional scholarship
 * offer.
 */
package com.example.architectgame

import androidx.annotation.Keep

@Keep
data class School(
    override val id: String = "",
    override val type: String = "school",
    override val schemaVersion: Int = 1,
    override val bundle: String = "core",
    override val eligibility: String? = null,
    override val weight: Float = 1f,
    override val oneShot: Boolean = false,
    override val tags: List<String> = emptyList(),
    override val appliesToSchools: List<String> = listOf("ALL"),
    // School-specific fields
    val name: String = "",
    val location: String = "",
    val subtype: String = "",
    val jurisdiction: String = "",
    val ipalAccepts: Boolean = false,
    val tuitionTier: Int = 0,
    val costOfLivingMultiplier: Float = 1f,
    val vibe: String = "",
    val pros: List<String> = emptyList(),
    val cons: List<String> = emptyList(),
    val startingFlags: List<String> = emptyList(),
    val cohortNpcIds: List<String> = emptyList(),
    val scholarshipOffer: SchoolScholarship? = null,
    val exclusiveOpportunities: List<String> = emptyList()
) : ContentItem
