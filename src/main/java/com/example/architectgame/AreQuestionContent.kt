package com.example.architectgame

/**
 * ARE question content item. `division` holds a division name as text;
 * `correctIndex` points into `options`.
 */
data class AreQuestionContent(
    override val id: String = "",
    override val type: String = "are_question",
    override val schemaVersion: Int = 1,
    override val bundle: String = "core",
    override val eligibility: String? = null,
    override val weight: Float = 1.0f,
    override val oneShot: Boolean = false,
    override val tags: List<String> = emptyList(),
    override val appliesToSchools: List<String> = listOf("ALL"),
    val division: String = "",
    val difficulty: String = "medium",
    val prompt: String = "",
    val options: List<String> = emptyList(),
    val correctIndex: Int = 0,
    val explanation: String = "",
) : ContentItem
