/*
 * Base for gradient generators; changing marks output that varies with time.
 */
package me.lkl.royalrackets.animation

abstract class GradientAnimation(val changing: Boolean) {

    abstract fun generateGradient(time:Float):IntArray
}
