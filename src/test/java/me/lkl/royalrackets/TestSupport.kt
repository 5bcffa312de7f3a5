/*
 * Shared Robolectric helpers: launch writes the stored state, builds MainActivity and drains the
 * main looper, and the view helpers find open sheets and read or tap what is visibly on screen.
 * Everything runs on the paused main looper, so each step that posts work must be followed by idle
 * before results are read.
 */
package me.lkl.royalrackets

import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.maxkeppeler.sheets.core.Sheet

import java.time.Duration

import me.lkl.royalrackets.properties.PropertyManager

import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Runs what is due on the main looper; with [millis], lets that much time pass first. */
fun idle(millis: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** The app's own preferences, as MainActivity opens them. */
fun properties() = PropertyManager(
    RuntimeEnvironment.getApplication().getSharedPreferences("royalrackets", Context.MODE_PRIVATE)
)

/** Starts MainActivity as the launcher does, after [setup] has written the stored state. */
fun launch(username: String? = "Ada", setup: (PropertyManager) -> Unit = {}): MainActivity {
    // The setup writes happen before the activity is built, so it reads them as it is created; a
    // null username leaves none stored.
    val properties = properties()
    username?.let { properties.save(PropertyManager.P_USERNAME, it) }
    setup(properties)
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // Runs what creation posted to the main looper before the caller looks at views.
    idle()
    return activity
}

fun MainActivity.showProfile() {
    // Choosing the bottom navigation item switches the screen, and idle lets that switch complete.
    findViewById<BottomNavigationView>(R.id.bottom_navigation).selectedItemId = R.id.nav_profile
    idle()
}

/** The sheets that are open, the newest last. */
fun MainActivity.sheets() = supportFragmentManager.fragments.filterIsInstance<Sheet>().filter { it.dialog?.isShowing == true }

/** The open sheet titled [title]. */
fun MainActivity.sheet(title: String) = sheets().lastOrNull { it.texts().firstOrNull() == title }
    ?: throw AssertionError("no sheet \"$title\" in ${sheets().map { it.texts() }}")

/**
 * Throws if the sheet has no dialog or window; the sheets returned by sheets() always have a
 * showing dialog.
 */
fun Sheet.root(): View = dialog!!.window!!.decorView

/** The texts a person sees in [view], in reading order. */
fun texts(view: View): List<String> = when {
    // A hidden view hides its whole subtree and blank texts are dropped, so the first entry of a
    // sheet is its title.
    !view.isShown -> emptyList()
    view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
    view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
    else -> emptyList()
}

fun Sheet.texts() = texts(root())

fun View.shownText(text: String): View =
    find(this) { it is TextView && it.isShown && it.text.toString() == text } ?: throw AssertionError("no \"$text\" in ${texts(this)}")

/** Taps the shown view that reads [text], or the nearest ancestor that takes taps. */
fun View.tap(text: String) {
    var view: View? = shownText(text)
    // Labels are often not clickable themselves, so the click goes to the nearest clickable
    // ancestor.
    while (view != null && !view.isClickable) view = view.parent as? View
    (view ?: throw AssertionError("\"$text\" takes no tap")).performClick()
    idle()
}

fun find(view: View, predicate: (View) -> Boolean): View? {
    if (predicate(view)) return view
    // Searches depth-first, a parent before its children, and returns the first match.
    if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), predicate)?.let { return it }
    return null
}
