/*
 * Gives either two fixed colors or 16 colors blended between them along a sine wave that moves
 * with time.
 */
package me.lkl.royalrackets.animation

import androidx.core.graphics.ColorUtils

class TwoColorGradient(private val animated: Boolean, private vararg val colors: Int) :
    GradientAnimation(animated) {
    init {
        // Exactly two colors are required, because the blend reads only the first two.
        require(colors.size == 2)
    }

    override fun generateGradient(time: Float): IntArray {
        if (animated) {
            val steps = 15
            val animatedColors = IntArray(steps + 1) { 0 }
            val hueStep = 1f / steps

            for (i in 0..<steps) {
                // For example, with i=0 and time=0.25, the angle is π/2, so mix is 1 and the color
                // is the second one.
                val mix = rangedSin((i * hueStep + time) % 1f * Math.PI * 2)
                animatedColors[i] = ColorUtils.blendARGB(colors[0], colors[1], mix)
            }

            animatedColors[steps] = animatedColors[0] // loop the color ring
            return animatedColors
        } else return colors
    }

    /**
     * Shifts sine from the range -1..1 into 0..1 so it can serve as a blend ratio.
     */
    private fun rangedSin(v: Double): Float {
        return (Math.sin(v) + 1).toFloat() / 2
    }
}
