/*
 * Animates the text from the last shown integer to a new target; setValue stops any running
 * animation before starting one whose updates set animatedCount and the text.
 */
package me.lkl.royalrackets.view

import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.absoluteValue
import kotlin.math.min

/**
 * Animate counting a number.
 */
class AnimatedCounterView : AppCompatTextView {

    constructor(context: Context?) : super(context!!)

    constructor(context: Context?, attributeSet: AttributeSet?) : super(context!!, attributeSet)

    private var currentAnimator: ValueAnimator? = null
    var realCount: Int = 0

    var animatedCount: Int = 0

    fun setValue(count: Int) {
        // Ending jumps to the old target, so the next animation starts there.
        currentAnimator?.end()
        realCount = count
        currentAnimator = ValueAnimator.ofInt(animatedCount, realCount)
        // 100 ms per step, capped at 1 s: 3→7 takes 400 ms, 0→50 takes 1000 ms.
        currentAnimator?.duration = min(1000L, (animatedCount - realCount).absoluteValue * 100L)
        currentAnimator?.addUpdateListener {
            animatedCount = it.animatedValue as Int
            text = animatedCount.toString()
            invalidate()
        }
        currentAnimator?.start()
    }
}
