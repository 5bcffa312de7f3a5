package me.lkl.royalrackets.item.properties

/**
 * The type of a racket's rubber.
 */
enum class RubberType {
    /**
     * These constants carry no resource, unlike the other property enums.
     */
    IN,
    LP,
}
