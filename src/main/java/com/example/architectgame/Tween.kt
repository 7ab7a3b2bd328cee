package com.example.architectgame

/**
 * Tiny time-based tween with retargeting.
 *
 * Position is held in [current]; calling [retarget] starts animating toward a new target
 * from wherever [current] sits right now. The first [retarget] jumps straight to the target.
 */
class Tween(
    private val durationSec: Float = 0.3f,
    private val ease: (Float) -> Float = Ease::outQuad,
) {
    var current: Float = 0f
        private set
    private var from: Float = 0f
    private var to: Float = 0f
    private var elapsed = 0f
    private var initialized = false

    fun retarget(target: Float) {
        if (!initialized) {
            current = target
            from = target
            to = target
            // Starting as finished means the first target shows at once and isActive stays false.
            elapsed = durationSec
            initialized = true
            return
        }
        // Retargeting to the same value does not restart the animation.
        if (target == to) return
        // Starting from current keeps a mid-flight retarget from jumping.
        from = current
        to = target
        elapsed = 0f
    }

    fun update(delta: Float) {
        if (!initialized || elapsed >= durationSec) return
        // The clamp makes the last step use t = 1, so it lands on ease(1).
        elapsed = (elapsed + delta).coerceAtMost(durationSec)
        val t = elapsed / durationSec
        current = lerp(from, to, ease(t))
    }

    fun snap() {
        current = to
        elapsed = durationSec
        from = to
    }

    val isActive: Boolean get() = initialized && elapsed < durationSec
}

fun lerp(from: Float, to: Float, t: Float): Float {
    // Clamping keeps eases that overshoot 1 inside the range: lerp(10, 20, 1.5) gives 20.
    val tt = t.coerceIn(0f, 1f)
    return from + (to - from) * tt
}
