package com.example.architectgame

/**
 * Base interface for all content objects in the game.
 * Used by ContentValidator.
 */
interface ContentItem {
    /**
     * Must be unique across all content types; duplicates are reported as validation errors.
     */
    val id: String
    val type: String
    val schemaVersion: Int
    val bundle: String
    val tags: List<String>
    val appliesToSchools: List<String>
    val weight: Float
    val oneShot: Boolean
    val eligibility: String?
}
