package com.example.architectgame

// A reusable "fade in over a few frames" timer for UI panels.

class FadeIn(
    private val durationSec: Float = 0.15f,
    private val ease: (Float) -> Float = Ease::outCubic,
) {
    /**
     * Starting at full duration means a new instance reads 1 and is inactive until restart().
     */
    private var elapsed = durationSec

    fun restart() { elapsed = 0f }

    fun update(delta: Float) {
        if (elapsed < durationSec) elapsed += delta
    }

    val value: Float
        get() = if (elapsed >= durationSec) 1f else ease(elapsed / durationSec)

    fun isActive(): Boolean = elapsed < durationSec
}
