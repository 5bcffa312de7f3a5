/*
 * Builds a ring of 16 pastel colors whose hues shift with time.
 */
package me.lkl.royalrackets.animation

import android.graphics.Color

class RainbowGradient : GradientAnimation(true) {

    override fun generateGradient(time: Float): IntArray {
        val steps = 15
        val colors = IntArray(steps + 1) { 0 }
        val hueStep = 1f / steps

        for (i in 0..<steps) {
            // For example, with i=3 and time=0.9, the hue is (0.2+0.9)%1 = 0.1, which gives 36
            // degrees.
            val hue = (i * hueStep + time) % 1f * 360
            colors[i] = Color.HSVToColor(floatArrayOf(hue, 0.55f, 0.9f))
        }
        colors[steps] = colors[0] // loop the color ring
        return colors
    }
}
