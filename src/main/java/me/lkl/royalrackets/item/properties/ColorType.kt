package me.lkl.royalrackets.item.properties

import me.lkl.royalrackets.R

/**
 * The color of a racket's rubber.
 */
enum class ColorType(val colorRes: Int) {
    /**
     * Each constant carries the color resource used to show that rubber.
     */
    RED(R.color.red_rubber),
    BLACK(R.color.black_rubber),
    GREEN(R.color.green_rubber),
    BLUE(R.color.blue_rubber),
    PURPLE(R.color.purple_rubber)
}
