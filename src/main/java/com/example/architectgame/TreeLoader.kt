/*
 * Turns a JSON tree file into TreeNode records. load reads the file and walks the top-level
 * "nodes" array through its child/next links. It hands each element to parseNode, which fills
 * absent fields with defaults and uses the smaller helpers for choices, value maps and string
 * lists. Nodes without an "id" are dropped, so the result can be shorter than the array. The
 * object keeps no state between calls.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue

/**
 * Parses a JSON tree file into TreeNode records.
 * Returns empty list if the file is missing.
 */
object TreeLoader {

    fun load(path: String): List<TreeNode> {
        val handle = Gdx.files.internal(path)
        if (!handle.exists()) {
            // The safe call lets this run when no application is set, and the result is empty
            // either way.
            Gdx.app?.log("TreeLoader", "Missing file: $path")
            return emptyList()
        }
        val reader = JsonReader()
        val root = reader.parse(handle.readString())
        // A file without a "nodes" key also yields an empty list rather than an error.
        val nodesArr = root.get("nodes") ?: return emptyList()

        val out = mutableListOf<TreeNode>()
        var n: JsonValue? = nodesArr.child
        while (n != null) {
            parseNode(n)?.let { out.add(it) }
            n = n.next
        }
        return out
    }

    private fun parseNode(v: JsonValue): TreeNode? {
        val id = v.getString("id", null) ?: return null

        val yearRange = v.get("year_range")
        // A missing range gives 0 to 99. With only [3] given, get(1) is null, so the range becomes
        // 3 to 99.
        val yMin = yearRange?.get(0)?.asInt() ?: 0
        val yMax = yearRange?.get(1)?.asInt() ?: 99

        return TreeNode(
            id            = id,
            phase         = v.getString("phase", "education"),
            category      = v.getString("category", "life_event"),
            trigger       = v.getString("trigger", "random"),
            yearMin       = yMin,
            yearMax       = yMax,
            conditions    = parseValueMap(v.get("conditions")),
            text          = v.getString("text", ""),
            choices       = parseChoices(v.get("choices")),
            tone          = v.getString("tone", "serious"),
            identityFlags = parseStringArray(v.get("identity_flags")),
            severity      = v.getString("severity", "medium"),
            pool          = v.getString("pool", null),
            notes         = v.getString("notes", null)
        )
    }

    private fun parseChoices(arr: JsonValue?): List<TreeChoice> {
        if (arr == null) return emptyList()
        // Every child becomes a choice and none is dropped. A missing label becomes an empty
        // string.
        val out = mutableListOf<TreeChoice>()
        var c: JsonValue? = arr.child
        while (c != null) {
            // label, stat impacts, unlocks, blocks, next, notes
            out.add(
                TreeChoice(
                    c.getString("label", ""),
                    parseValueMap(c.get("stat_impacts")),
                    parseStringArray(c.get("unlocks")),
                    parseStringArray(c.get("blocks")),
                    c.getString("next", null),
                    c.getString("notes", null)
                )
            )
            c = c.next
        }
        return out
    }

    private fun parseValueMap(v: JsonValue?): Map<String, Any?> {
        if (v == null || !v.isObject) return emptyMap()
        val out = mutableMapOf<String, Any?>()
        var e: JsonValue? = v.child
        while (e != null) {
            // Keys come from the member names, so a repeated key keeps the last value.
            out[e.name] = parseValue(e)
            e = e.next
        }
        return out
    }

    /**
     * Whole JSON numbers come back as Long and fractional ones as Double, so a condition of 5 is
     * stored as 5L. Arrays, objects and JSON null map to null.
     */
    private fun parseValue(e: JsonValue): Any? = when {
        e.isBoolean -> e.asBoolean()
        e.isLong    -> e.asLong()
        e.isDouble  -> e.asDouble()
        e.isString  -> e.asString()
        else        -> null
    }

    private fun parseStringArray(arr: JsonValue?): List<String> {
        if (arr == null || !arr.isArray) return emptyList()
        val out = mutableListOf<String>()
        var c: JsonValue? = arr.child
        while (c != null) {
            // Elements whose string form is null are skipped.
            c.asString()?.let { out.add(it) }
            c = c.next
        }
        return out
    }
}
