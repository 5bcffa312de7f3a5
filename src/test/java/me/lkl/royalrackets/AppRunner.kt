/*
 * Prints the first screen of a fresh install: the activity title, every text in the window, then
 * each open sheet's texts.
 */
package me.lkl.royalrackets

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host's part of a start, not a test (the test command leaves it out): installs the app
 * fresh, launches MainActivity and prints what the screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppRunner {
    @Test
    fun start() {
        // No username is stored, so the name sheet is among those printed.
        val activity = launch(username = null)
        println("== ${activity.title}")
        println(texts(activity.window.decorView).joinToString("\n"))
        activity.sheets().forEach { println("== sheet\n" + it.texts().joinToString("\n")) }
    }
}
