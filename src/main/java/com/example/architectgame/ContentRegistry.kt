/*
 * Loads game content from JSON files under the internal "content" directory into per-type maps
 * keyed by id, then serves lookups, filtered pools and weighted random picks. load() clears every
 * store and walks the directory tree in name order. For each .json file it parses a tree, rewrites
 * snake_case keys to camelCase, and sends each top-level object, or each array element, to the map
 * named by its "type" string. A failing file adds one message to parseErrors; nodes stored before
 * the failure stay. Lookups and pools read whatever the last load left, so load must run first.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonReader
import com.badlogic.gdx.utils.JsonValue
import com.badlogic.gdx.utils.JsonWriter

object ContentRegistry {

    // ─────────────────────────────────────────────────────────────────────────
    // STORE
    // ─────────────────────────────────────────────────────────────────────────

    private val arcs            = mutableMapOf<String, Arc>()
    /**
     * A later item with an already stored id replaces the earlier one. Because the scan is sorted
     * by name, the file that sorts last wins.
     */
    private val sidequests      = mutableMapOf<String, Sidequest>()
    private val events          = mutableMapOf<String, Event>()
    private val npcTemplates    = mutableMapOf<String, NpcTemplate>()
    private val competitions    = mutableMapOf<String, Competition>()
    private val areQuestions    = mutableMapOf<String, AreQuestionContent>()
    private val endings         = mutableMapOf<String, EndingContent>()
    private val modifierStacks  = mutableMapOf<String, ModifierStackTemplate>()
    private val schools         = mutableMapOf<String, School>()

    /**
     * Set true even when the content directory is missing or files failed, so it means load ran,
     * not that anything was loaded.
     */
    var isLoaded = false
        private set

    // Number of items parsed during the last load (re-used ids are counted again).
    var totalItems = 0
        private set

    // ─────────────────────────────────────────────────────────────────────────
    // JSON PARSER
    // ─────────────────────────────────────────────────────────────────────────

    private val json = Json().apply {
        // With prototypes off, every field is written, not just those that differ from defaults.
        // Ignoring unknown fields lets JSON keys with no matching property pass instead of
        // throwing.
        setUsePrototypes(false)
        setIgnoreUnknownFields(true)
        setSerializer(
            Map::class.java as Class<Map<String, Int>>,
            object : Json.Serializer<Map<String, Int>> {
                // Writes the map as one flat object of key/number pairs, the shape that read
                // expects back.
                override fun write(json: Json, obj: Map<String, Int>, knownType: Class<*>?) {
                    json.writeObjectStart()
                    obj.forEach { (k, v) -> json.writeValue(k, v) }
                    json.writeObjectEnd()
                }

                override fun read(
                    json: Json,
                    jsonData: JsonValue,
                    type: Class<*>?
                ): Map<String, Int> {
                    val out = mutableMapOf<String, Int>()
                    var child = jsonData.child
                    while (child != null) {
                        // Only numeric children are kept. asInt truncates, so 2.7 is stored as 2,
                        // and strings or nested objects are dropped without error.
                        if (child.isNumber || child.isLong || child.isDouble) {
                            out[child.name] = child.asInt()
                        }
                        child = child.next
                    }
                    return out
                }
            }
        )
    }

    // ─────────────────────────────────────────────────────────────────────────
    // LOAD — scans all assets/content/**/*.json
    // ─────────────────────────────────────────────────────────────────────────

    val parseErrors = mutableListOf<String>()

    /**
     * Every store, the error list and the counter are reset, so calling load again fully replaces
     * the previous content.
     */
    fun load() {
        // Clear first
        arcs.clear(); sidequests.clear(); events.clear(); npcTemplates.clear()
        competitions.clear(); areQuestions.clear(); endings.clear()
        modifierStacks.clear(); schools.clear()
        parseErrors.clear()
        totalItems = 0

        val root = Gdx.files.internal("content")
        // A missing directory is not an error: the registry ends up empty but marked loaded.
        if (!root.exists()) {
            Gdx.app?.log("ContentRegistry", "no content directory found at assets/content; skipping load")
            isLoaded = true
            return
        }

        scanRecursive(root)
        Gdx.app?.log(
            "ContentRegistry",
            "loaded ${totalItems} items: " +
            "${arcs.size} arcs, ${sidequests.size} sidequests, ${events.size} events, " +
            "${npcTemplates.size} npc templates, ${competitions.size} competitions, " +
            "${areQuestions.size} ARE questions, ${endings.size} endings, " +
            "${modifierStacks.size} modifier stacks, ${schools.size} schools"
        )
        isLoaded = true
    }

    private fun scanRecursive(dir: FileHandle) {
        if (!dir.isDirectory) return
        // Entries are sorted by name at each level, which makes load order, and so duplicate-id
        // winners, repeatable. The extension match is exact, so ".JSON" files are skipped.
        dir.list().sortedBy { it.name() }.forEach { child ->
            if (child.isDirectory) scanRecursive(child)
            else if (child.extension() == "json") tryLoadFile(child)
        }
    }

    /**
     * The catch covers the whole file, so one bad file never stops the scan of the rest.
     */
    private fun tryLoadFile(file: FileHandle) {
        try {
            val raw  = file.readString("UTF-8")
            val tree = JsonReader().parse(raw)
                ?: throw IllegalArgumentException("empty or invalid JSON")

            // This must run before parseSingleNode, because both the "type" lookup and fromJson
            // see the renamed keys. For example, "one_shot" becomes "oneShot" so it can bind to
            // the oneShot property.
            convertKeysToCamelCase(tree)

            // In an array file, an exception in one element abandons the remaining elements.
            // Earlier elements stay stored.
            if (tree.isArray) {
                var element = tree.child
                while (element != null) {
                    parseSingleNode(element, file.path())
                    element = element.next
                }
            } else {
                parseSingleNode(tree, file.path())
            }
        } catch (e: Exception) {
            val msg = "${file.name()}: ${e.message ?: e.javaClass.simpleName}"
            parseErrors.add(msg)
            Gdx.app?.error("ContentRegistry", msg)
        }
    }

    private fun parseSingleNode(node: JsonValue, path: String) {
        val typeStr = node.getString("type", null)
            ?: throw IllegalArgumentException("missing 'type' field in $path")
        // The node is turned back into text because fromJson is given a string here. Serializing
        // after key conversion carries the camelCase names into it.
        val converted = node.toJson(JsonWriter.OutputType.json)
        parseAndStore(typeStr, converted, path)
    }

    /** Recursively converts snake_case JSON property keys to camelCase for LibGDX Json. */
    private fun convertKeysToCamelCase(node: JsonValue) {
        var child = node.child
        while (child != null) {
            // Names are rewritten at every depth, including keys inside map fields. A map entry
            // "skill_points" is therefore read as "skillPoints".
            child.name?.let { name ->
                if ('_' in name) child.name = snakeToCamel(name)
            }
            convertKeysToCamelCase(child)
            child = child.next
        }
    }

    private fun snakeToCamel(snake: String): String {
        if ('_' !in snake) return snake
        val sb = StringBuilder(snake.length)
        var upperNext = false
        // Each underscore is dropped and upper-cases the next character. "time__left_" becomes
        // "timeLeft" and "_id" becomes "Id".
        for (ch in snake) {
            when {
                ch == '_' -> upperNext = true
                upperNext -> { sb.append(ch.uppercaseChar()); upperNext = false }
                else -> sb.append(ch)
            }
        }
        return sb.toString()
    }

    /**
     * Type strings are values, not keys, so they keep their snake_case form, such as
     * "are_question". An unknown type is only logged: it is neither counted nor added to
     * parseErrors.
     */
    private fun parseAndStore(typeStr: String, raw: String, path: String) {
        when (typeStr) {
            "arc"            -> json.fromJson(Arc::class.java, raw)            .also { arcs[it.id] = it; totalItems++ }
            "sidequest"      -> json.fromJson(Sidequest::class.java, raw)      .also { sidequests[it.id] = it; totalItems++ }
            "event"          -> json.fromJson(Event::class.java, raw)          .also { events[it.id] = it; totalItems++ }
            "npc"            -> json.fromJson(NpcTemplate::class.java, raw)    .also { npcTemplates[it.id] = it; totalItems++ }
            "competition"    -> json.fromJson(Competition::class.java, raw)    .also { competitions[it.id] = it; totalItems++ }
            "are_question"   -> json.fromJson(AreQuestionContent::class.java, raw).also { areQuestions[it.id] = it; totalItems++ }
            "ending"         -> json.fromJson(EndingContent::class.java, raw)  .also { endings[it.id] = it; totalItems++ }
            "modifier_stack" -> json.fromJson(ModifierStackTemplate::class.java, raw).also { modifierStacks[it.id] = it; totalItems++ }
            "school"         -> json.fromJson(School::class.java, raw)         .also { schools[it.id] = it; totalItems++ }
            else             -> Gdx.app?.error("ContentRegistry", "unknown content type '$typeStr' in $path")
        }
    }

    // ─────────────────────────────────────────────────────────────────────────
    // QUERY API
    // ─────────────────────────────────────────────────────────────────────────

    fun arc(id: String)           : Arc?                   = arcs[id]
    fun sidequest(id: String)     : Sidequest?             = sidequests[id]
    fun event(id: String)         : Event?                 = events[id]
    fun npcTemplate(id: String)   : NpcTemplate?           = npcTemplates[id]
    fun competition(id: String)   : Competition?           = competitions[id]
    fun areQuestion(id: String)   : AreQuestionContent?    = areQuestions[id]
    fun ending(id: String)        : EndingContent?         = endings[id]
    fun modifierStack(id: String) : ModifierStackTemplate? = modifierStacks[id]
    fun school(id: String)        : School?                = schools[id]

    /**
     * This returns the live values view, so its contents change on the next load.
     */
    fun allSchools()  : Collection<School>  = schools.values
    /**
     * This builds a new list that concatenates the stores in a fixed type order.
     */
    fun allItems()    : List<ContentItem>   = listOf(
        arcs.values, sidequests.values, events.values, npcTemplates.values,
        competitions.values, areQuestions.values, endings.values,
        modifierStacks.values, schools.values
    ).flatten()

    /**
     * These views are public and typed as ContentItem because the public inline pool function can
     * only call public members. It can then choose a source without casts.
     */
    fun arcsView()           : Collection<ContentItem> = arcs.values
    fun sidequestsView()     : Collection<ContentItem> = sidequests.values
    fun eventsView()         : Collection<ContentItem> = events.values
    fun npcTemplatesView()   : Collection<ContentItem> = npcTemplates.values
    fun competitionsView()   : Collection<ContentItem> = competitions.values
    fun areQuestionsView()   : Collection<ContentItem> = areQuestions.values
    fun endingsView()        : Collection<ContentItem> = endings.values
    fun modifierStacksView() : Collection<ContentItem> = modifierStacks.values
    fun schoolsView()        : Collection<ContentItem> = schools.values

    inline fun <reified T : ContentItem> pool(
        state: GameState,
        requiredTags: Set<String> = emptySet(),
        appliesToSchool: String? = null
    ): List<T> {
        // Any ContentItem subtype not listed here yields an empty pool.
        val source: Collection<ContentItem> = when (T::class) {
            Arc::class                 -> arcsView()
            Sidequest::class           -> sidequestsView()
            Event::class               -> eventsView()
            NpcTemplate::class         -> npcTemplatesView()
            Competition::class         -> competitionsView()
            AreQuestionContent::class  -> areQuestionsView()
            EndingContent::class       -> endingsView()
            ModifierStackTemplate::class -> modifierStacksView()
            School::class              -> schoolsView()
            else                       -> emptyList()
        }
        // Filters run in this order: eligibility, then the one-shot check against the "fired:<id>"
        // flag, then tags, then school. Tag matching needs any one overlap: required
        // {"rival","exam"} matches an item tagged ["exam"].
        return source
            .filter { ConditionEvaluator.evaluate(it.eligibility, state) }
            .filter { !(it.oneShot && state.has("fired:${it.id}")) }
            .filter { requiredTags.isEmpty() || it.tags.any { tag -> tag in requiredTags } }
            .filter {
                // An item listing "ALL" matches every school. With a null school, the school
                // filter is skipped.
                appliesToSchool == null
                    || "ALL" in it.appliesToSchools
                    || appliesToSchool in it.appliesToSchools
            }
            .filterIsInstance<T>()
    }

    /**
     * If the total weight is zero or less, the pick is uniform. Otherwise a roll in [0, total) is
     * reduced by each weight in turn. With weights 1 and 3, a roll of 0.5 picks the first item,
     * and 2.5 goes 1.5, then -1.5 and picks the second.
     */
    fun <T : ContentItem> pickWeighted(pool: List<T>): T? {
        if (pool.isEmpty()) return null
        val totalWeight = pool.sumOf { it.weight.toDouble() }
        if (totalWeight <= 0.0) return pool.random()
        var roll = Math.random() * totalWeight
        for (item in pool) {
            roll -= item.weight
            if (roll <= 0.0) return item
        }
        // This is reached only when rounding leaves the roll slightly above zero after the last
        // weight is subtracted.
        return pool.last()
    }

    /**
     * It reports the same counts as the load log line, so it can be called after any load.
     */
    fun stats(): String = "ContentRegistry: $totalItems items " +
        "(${arcs.size} arcs / ${sidequests.size} sidequests / ${events.size} events / " +
        "${npcTemplates.size} npc-templates / ${competitions.size} competitions / " +
        "${areQuestions.size} ARE questions / ${endings.size} endings / " +
        "${modifierStacks.size} modifier-stacks / ${schools.size} schools)"
}
