package com.example.architectgame

// ============================================================================
//  EVENTS — a short vignette with a title, body text and a few choices.
// ============================================================================

data class Event(
    override val id: String = "",
    override val type: String = "event",
    override val schemaVersion: Int = 1,
    override val bundle: String = "core",
    override val eligibility: String? = null,
    override val weight: Float = 1f,
    override val oneShot: Boolean = true,
    override val tags: List<String> = emptyList(),
    override val appliesToSchools: List<String> = listOf("ALL"),
    val title: String = "",
    val body: String = "",
    val choices: List<Choice> = emptyList(),
    val authoringNotes: String = "",
) : ContentItem
