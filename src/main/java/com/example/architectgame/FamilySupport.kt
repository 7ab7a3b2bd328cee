/*
 * Defines four family-support levels as a plain enum without fields.
 */
package com.example.architectgame

enum class FamilySupport { ESTRANGED, STRAINED, PRESENT, DEMANDING }
