package me.lkl.royalrackets.item.properties

import me.lkl.royalrackets.R

/**
 * The type of a racket's handle.
 */
enum class HandleType(var drawable: Int) {
    /**
     * Each constant carries the drawable resource shown for that handle.
     */
    ST(R.drawable.ic_handle_straight),
    FL(R.drawable.ic_handle_flared),
    PEN(R.drawable.ic_handle_penhold);
}
