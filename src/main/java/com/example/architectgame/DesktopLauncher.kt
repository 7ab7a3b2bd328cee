package com.example.architectgame

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration

/**
 * Desktop start: does the phone's part (AndroidLauncher) on this machine, so the real
 * ArchitectGame runs here in a portrait window. Run it with src/main/assets as the working
 * directory (README).
 */
object DesktopLauncher {
    @JvmStatic
    fun main(args: Array<String>) {
        val config = Lwjgl3ApplicationConfiguration().apply {
            setTitle("ARCHITECT")
            setWindowedMode(360, 810)
            setWindowPosition(0, 0)
            disableAudio(true)
        }
        Lwjgl3Application(ArchitectGame(), config)
    }
}
