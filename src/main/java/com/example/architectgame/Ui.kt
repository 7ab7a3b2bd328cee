package com.example.architectgame

import com.badlogic.gdx.graphics.Color

/**
 * Converts a packed RGBA8888 int to a libGDX [Color].
 */
fun colorOf(rgba8888: Int): Color = Color(
    ((rgba8888 ushr 24) and 0xFF) / 255f,
    ((rgba8888 ushr 16) and 0xFF) / 255f,
    ((rgba8888 ushr 8) and 0xFF) / 255f,
    (rgba8888 and 0xFF) / 255f,
)
