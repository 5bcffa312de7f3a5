/*
 * Ties each rarity to its ruby value, display string and gradient animation, and draws a random
 * rarity for the lottery; COLLECTIBLE uses a rainbow gradient where the others blend two colours.
 */
package me.lkl.royalrackets.item

import me.lkl.royalrackets.R
import me.lkl.royalrackets.animation.GradientAnimation
import me.lkl.royalrackets.animation.RainbowGradient
import me.lkl.royalrackets.animation.TwoColorGradient

/**
 * The rarity of a [Racket], from the commonest to the rarest: the natural order sorts the
 * collection. rubiesValue is what a duplicate pays and what the inventory score adds up.
 */
enum class Rarity(val rubiesValue: Int, val stringRes: Int, val animation: GradientAnimation) {
    COMMON(10, R.string.common, TwoColorGradient(false, 0xFF9E9E9E.toInt(), 0xFFE0E0E0.toInt())),
    SCARCE(25, R.string.scarce, TwoColorGradient(false, 0xFF43A047.toInt(), 0xFFA5D6A7.toInt())),
    RARE(50, R.string.rare, TwoColorGradient(true, 0xFF1E88E5.toInt(), 0xFF8E24AA.toInt())),
    LEGENDARY(100, R.string.legendary, TwoColorGradient(true, 0xFFFFB300.toInt(), 0xFFFF6F00.toInt())),
    COLLECTIBLE(250, R.string.collectible, RainbowGradient());

    companion object {
        /**
         * The lottery's draw among the four rarities its grid shows; a collectible is never drawn.
         * Odds: common 55 %, scarce 27 %, rare 13 %, legendary 5 %.
         */
        fun randomRarity(): Rarity {
            // The thresholds are cumulative and are checked rarest first. A roll of 0.10 is not
            // below 0.05 but is below 0.18, so it gives RARE; any roll from 0.45 up gives COMMON.
            val roll = Math.random()
            return when {
                roll < 0.05 -> LEGENDARY
                roll < 0.18 -> RARE
                roll < 0.45 -> SCARCE
                else -> COMMON
            }
        }
    }
}
