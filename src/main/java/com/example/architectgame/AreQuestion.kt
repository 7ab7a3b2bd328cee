/*
 * Immutable multiple-choice question tied to an AreDivision, with explanation text.
 */
package com.example.architectgame

data class AreQuestion(
    val division: AreDivision,
    val prompt: String,
    val options: List<String>,
    val correctIndex: Int,
    val explanation: String,
)
