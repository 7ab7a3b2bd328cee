/*
 * Describes one sidequest as a ContentItem, pairing the shared eligibility, weight, bundle and
 * school fields with story data such as its beats and ArcPayoffs.
 */
package com.example.architectgame

/**
 * Every field has a default, so an entry is one-shot with weight 1.0 and appliesToSchools holding
 * the single value "ALL" unless set otherwise.
 */
data class Sidequest(
    override val id: String = "",
    override val type: String = "sidequest",
    override val schemaVersion: Int = 1,
    override val bundle: String = "core",
    override val eligibility: String? = null,
    override val weight: Float = 1.0f,
    override val oneShot: Boolean = true,
    override val tags: List<String> = emptyList(),
    override val appliesToSchools: List<String> = listOf("ALL"),
    val title: String = "",
    val spine: String = "",
    val durationMonths: Int = 0,
    val npcs: List<String> = emptyList(),
    val beats: List<Beat> = emptyList(),
    val payoffs: ArcPayoffs = ArcPayoffs(),
    val authoringNotes: String = ""
) : ContentItem
