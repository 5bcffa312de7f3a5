package me.lkl.royalrackets.location

import me.lkl.royalrackets.R

/**
 * Enum class representing cardinal points (North, East, South, West) with their respective bearings.
 *
 * Cardinal points are used to indicate directions on a compass or a map.
 * Each cardinal point has an associated bearing angle. For example,
 * the bearing for North is 0 degrees, for East is 90 degrees, for South is 180 degrees,
 * and for West is 270 degrees.
 *
 * These enumerations are particularly useful for navigation systems, map applications,
 * or any other contexts where directions are represented in terms of angles.
 */
enum class CardinalPoints(val stringRes: Int, val bearing: Double) {
    /**
     * Entries run clockwise in 45-degree steps. calculateDirection keeps the first entry on a tie,
     * so this order decides a bearing exactly between two points, such as 22.5 going to NORTH.
     */
    NORTH(R.string.cardinal_point_north, 0.0),
    NORTH_EAST(R.string.cardinal_point_north_east, 45.0),
    EAST(R.string.cardinal_point_east, 90.0),
    SOUTH_EAST(R.string.cardinal_point_south_east, 135.0),
    SOUTH(R.string.cardinal_point_south, 180.0),
    SOUTH_WEST(R.string.cardinal_point_south_west, 225.0),
    WEST(R.string.cardinal_point_west, 270.0),
    NORTH_WEST(R.string.cardinal_point_north_west, 315.0)
}
