package com.example.architectgame

import com.badlogic.gdx.Gdx
import com.badlogic.gdx.math.Rectangle

/**
 * Pointer state for the current frame in world units (y up), mapped through the letterboxed
 * FitViewport. A tap is a release inside the rect where the press began, without a drag; the
 * first control that claims it takes it, so a control drawn later in the frame over the same spot
 * (the overlay that MENU opens) does not take it too.
 */
object Input {
    var x = 0f
        private set
    var y = 0f
        private set
    var pressed = false
        private set
    var justPressed = false
        private set
    /** Pointer movement this frame while pressed. */
    var deltaY = 0f
        private set

    private var downX = 0f
    private var downY = 0f
    private var moved = false
    private var released = false

    fun update(worldW: Float, worldH: Float) {
        val screenW = Gdx.graphics.width.toFloat()
        val screenH = Gdx.graphics.height.toFloat()
        val scale = minOf(screenW / worldW, screenH / worldH)
        val nx = (Gdx.input.x - (screenW - worldW * scale) / 2f) / scale
        val ny = (screenH - Gdx.input.y - (screenH - worldH * scale) / 2f) / scale
        val wasPressed = pressed
        pressed = Gdx.input.isTouched
        justPressed = Gdx.input.justTouched()
        deltaY = if (wasPressed && pressed) ny - y else 0f
        if (justPressed) {
            downX = nx
            downY = ny
            moved = false
        } else if (pressed && (Math.abs(nx - downX) > DRAG_SLOP || Math.abs(ny - downY) > DRAG_SLOP)) {
            moved = true
        }
        // A click shorter than a frame reads as justPressed without pressed.
        released = (wasPressed || justPressed) && !pressed
        x = nx
        y = ny
    }

    fun tappedIn(rect: Rectangle): Boolean {
        if (!released || moved || !rect.contains(downX, downY) || !rect.contains(x, y)) return false
        released = false
        return true
    }

    private const val DRAG_SLOP = 6f
}
