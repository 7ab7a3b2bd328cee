package com.example.architectgame

/**
 * One node of a branching decision tree, as loaded by TreeLoader.
 */
data class TreeNode(
    val id: String,
    val phase: String,
    val category: String,
    val trigger: String,
    val yearMin: Int,
    val yearMax: Int,
    val conditions: Map<String, Any?>,

    val text: String,
    val choices: List<TreeChoice>,

    val tone: String,
    val identityFlags: List<String>,
    val severity: String,
    val pool: String?,
    val notes: String?
)
