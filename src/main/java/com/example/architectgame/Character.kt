/*
 * Holds a character's fixed profile as an immutable data class, with integer starting values keyed
 * by name and family background settings.
 */
package com.example.architectgame

/**
 * Every property has a default, so it can be built with no arguments.
 */
data class Character(
    val id: String = "",
    val name: String = "",
    val pronouns: String = "",
    val backstory: String = "",
    val colorHex: Int = 0,
    val starting: Map<String, Int> = emptyMap(),
    val firstGen: Boolean = false,
    val familyWealthTier: WealthTier = WealthTier.MODEST,
    val familySupport: FamilySupport = FamilySupport.PRESENT,
    val hasStructuralFriction: Boolean = false
)
