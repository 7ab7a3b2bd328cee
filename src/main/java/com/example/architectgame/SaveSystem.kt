/*
 * Persists a GameState as JSON inside a versioned envelope, keeping the previous save as a backup
 * so a corrupted primary can be recovered. save copies the current file to the backup before
 * overwriting it, and load tries the primary first, then the backup, returning null if neither
 * yields a state. Export either passes the JSON to an externally set callback or writes it to
 * external storage. Import reads any absolute path through the same parser load uses. Every
 * operation catches exceptions, logs through Gdx.app when it is present, and reports failure as
 * false or null.
 */
package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.files.FileHandle
import com.badlogic.gdx.utils.Json
import com.badlogic.gdx.utils.JsonWriter

/**
 * Save/load with backup fallback.
 * Files:
 *   save.json         — current save
 *   save.backup.json  — previous save (fallback on read corruption)
 */
object SaveSystem {

    private const val SAVE_FILE = "save.json"
    private const val BACKUP_FILE = "save.backup.json"
    private const val SAVE_VERSION = 1

    /**
     * With prototypes disabled, libgdx Json writes fields even when they hold their default
     * values, so saved files contain every field.
     */
    private val json = Json().apply {
        setOutputType(JsonWriter.OutputType.json)
        setUsePrototypes(false)
    }

    /**
     * Every field has a default, so the class gets a no-argument constructor, which libgdx Json
     * needs to instantiate it when reading.
     */
    data class SaveEnvelope(
        var version: Int = SAVE_VERSION,
        var state: GameState? = null,
    )

    fun save(state: GameState): Boolean {
        return try {
            val primary = Gdx.files.local(SAVE_FILE)
            // The copy happens before the write, so a write that fails partway still leaves the
            // last good save in the backup for load to fall back on.
            if (primary.exists()) {
                val backup = Gdx.files.local(BACKUP_FILE)
                primary.copyTo(backup)
            }

            val envelope = SaveEnvelope(version = SAVE_VERSION, state = state)
            val text = json.toJson(envelope)
            primary.writeString(text, false, "UTF-8")
            true
        } catch (e: Exception) {
            Gdx.app?.error("SaveSystem", "save failed: ${e.message}")
            false
        }
    }

    fun load(): GameState? {
        val primary = Gdx.files.local(SAVE_FILE)
        if (primary.exists()) {
            val state = tryRead(primary)
            // tryRead returns null both on a parse failure and when the envelope has no state, so
            // either case falls through to the backup.
            if (state != null) return state
            Gdx.app?.error("SaveSystem", "primary save corrupted, falling back to backup")
        }
        val backup = Gdx.files.local(BACKUP_FILE)
        if (backup.exists()) {
            val state = tryRead(backup)
            if (state != null) return state
            Gdx.app?.error("SaveSystem", "backup save also corrupted")
        }
        return null
    }

    private fun tryRead(handle: FileHandle): GameState? {
        return try {
            val text = handle.readString("UTF-8")
            val envelope = json.fromJson(SaveEnvelope::class.java, text)
            envelope.state
        } catch (e: Exception) {
            Gdx.app?.error("SaveSystem", "read failed for ${handle.path()}: ${e.message}")
            null
        }
    }

    /**
     * Only the primary is checked, so this returns false when just the backup remains, even though
     * load could still recover it.
     */
    fun exists(): Boolean {
        return Gdx.files.local(SAVE_FILE).exists()
    }

    fun delete() {
        try {
            val primary = Gdx.files.local(SAVE_FILE)
            if (primary.exists()) primary.delete()
            val backup = Gdx.files.local(BACKUP_FILE)
            if (backup.exists()) backup.delete()
        } catch (e: Exception) {
            Gdx.app?.error("SaveSystem", "delete failed: ${e.message}")
        }
    }

    /**
     * Callback that opens a Storage Access Framework picker.
     * Called with (filename, jsonContent).
     */
    var safExportCallback: ((String, String) -> Unit)? = null

    /**
     * Exports the save through the SAF callback when one is set, otherwise
     * writes it to the external Download folder and returns its path.
     */
    fun export(state: GameState, timestamp: String): String? {
        val payload = json.toJson(SaveEnvelope(version = SAVE_VERSION, state = state))
        val filename = "architectgame-save-$timestamp.json"

        // Hand the payload to the SAF callback when one is set
        val callback = safExportCallback
        // In this branch the result is a status message rather than a file path, and any exception
        // thrown by the callback is turned into a null result.
        if (callback != null) {
            return try {
                callback(filename, payload)
                "SAF picker opened"
            } catch (e: Exception) {
                Gdx.app?.error("SaveSystem", "SAF export failed: ${e.message}")
                null
            }
        }

        // Otherwise write it to the external Download folder
        return try {
            val out = Gdx.files.external("Download/" + filename)
            out.writeString(payload, false, "UTF-8")
            out.path()
        } catch (e: Exception) {
            Gdx.app?.error("SaveSystem", "export failed: ${e.message}")
            null
        }
    }

    /**
     * Imports a save from an absolute file path.
     */
    fun importFrom(absolutePath: String): GameState? {
        return try {
            val handle = Gdx.files.absolute(absolutePath)
            // A missing file returns null without logging anything, unlike a read failure.
            if (!handle.exists()) return null
            tryRead(handle)
        } catch (e: Exception) {
            Gdx.app?.error("SaveSystem", "import failed: ${e.message}")
            null
        }
    }
}
