package me.lkl.royalrackets.leaderboard

import java.util.Date

/**
 * A single ranking in the leaderboard.
 *
 * @property username the username
 * @property score the score
 * @property dateMeasured the date measured
 */
data class Ranking(val username: String, val score: Int, val dateMeasured: Date)
