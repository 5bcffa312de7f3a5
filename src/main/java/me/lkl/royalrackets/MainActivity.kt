/*
 * Runs the game's one screen: it loads the stored properties and leaderboard, ties a two-page
 * pager to the bottom navigation, and hosts the username, won-racket and Racket King dialogs. The
 * PropertyManager is the shared state, and listeners on its items and rubies keep the player's own
 * leaderboard entry and the toolbar counters in step with every save. The sound player follows the
 * lifecycle: the soundtrack starts on resume and stops on pause, and every player is released on
 * destroy. Each tap on the floating button starts a match through a new MatchManager.
 */
package me.lkl.royalrackets

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.maxkeppeler.sheets.info.InfoSheet
import com.maxkeppeler.sheets.input.InputSheet
import com.maxkeppeler.sheets.input.ValidationResult
import com.maxkeppeler.sheets.input.type.InputEditText

import java.util.concurrent.TimeUnit

import me.lkl.racketking.sfx.SfxPlayer
import me.lkl.royalrackets.fragment.ItemViewHolder
import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.leaderboard.Leaderboard
import me.lkl.royalrackets.match.MatchManager
import me.lkl.royalrackets.navigation.ViewPagerAdapter
import me.lkl.royalrackets.notification.NotificationHandler
import me.lkl.royalrackets.permissions.PermissionManager
import me.lkl.royalrackets.properties.PropertyManager
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_ITEMS
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_RACKET_KING_CLAIMED
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_RUBIES
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_USERNAME
import me.lkl.royalrackets.sheets.SheetsUtils
import me.lkl.royalrackets.utils.FPUtils

import nl.dionsegijn.konfetti.core.Party
import nl.dionsegijn.konfetti.core.Position
import nl.dionsegijn.konfetti.core.emitter.Emitter
import nl.dionsegijn.konfetti.xml.KonfettiView

class MainActivity : AppCompatActivity() {
    lateinit var propertyManager: PropertyManager
    val permissionManager = PermissionManager()
    var sfxPlayer: SfxPlayer? = null
    /**
     * Loaded once in onCreate; saveOwnRanking updates this instance in place and then saves it
     * whole.
     */
    lateinit var leaderboard: Leaderboard
    /**
     * Tests expect it disabled while a search runs, and enabled again after a match or a stopped
     * search.
     */
    lateinit var playMatchFab: FloatingActionButton

    /** True once the activity is destroyed, so delayed work started by it can be skipped. */
    var isDead = false

    val version: String
        get() = packageManager.getPackageInfo(packageName, 0).versionName!!

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        propertyManager = PropertyManager(getSharedPreferences("royalrackets", MODE_PRIVATE))
        // The manager is built and initialized before anything reads from it, and the leaderboard
        // and first ranking below depend on it.
        propertyManager.initialize(this)
        sfxPlayer = SfxPlayer(this)
        leaderboard = propertyManager.getLeaderboard()
        // Refreshes the own entry from the current inventory at every start; on a fresh install
        // there is no username yet and this does nothing.
        saveOwnRanking()
        // Any inventory change re-scores the player and rebuilds the menu. runOnUiThread keeps the
        // menu rebuild on the main thread, whichever thread saved the value.
        propertyManager.addValueChangeListener(P_ITEMS) {
            saveOwnRanking()
            runOnUiThread { invalidateOptionsMenu() }
        }
        propertyManager.addValueChangeListener(P_RUBIES) { runOnUiThread { invalidateOptionsMenu() } }

        val viewPager = findViewById<ViewPager2>(R.id.view_pager)
        val bottomNavigation = findViewById<BottomNavigationView>(R.id.bottom_navigation)
        viewPager.adapter = ViewPagerAdapter(supportFragmentManager, lifecycle)
        bottomNavigation.setOnItemSelectedListener {
            // Any item other than the collection selects page 1, the profile; returning true lets
            // the item show as selected.
            viewPager.currentItem = if (it.itemId == R.id.nav_collection) 0 else 1
            true
        }
        viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                bottomNavigation.menu.getItem(position).isChecked = true
            }
        })

        playMatchFab = findViewById(R.id.play_match_fab)
        playMatchFab.setOnClickListener { MatchManager(this).playMatch() }

        // Permissions are requested first, the username sheet opens only when no name is stored,
        // and the notification setup runs later. NotificationTest expects its alarm about three
        // seconds on, and none once the activity is destroyed.
        permissionManager.checkAndRequestPermissions(this)
        if (propertyManager.get(P_USERNAME) == null) askForUsername()
        NotificationHandler(this).initializeLater(this)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        // Runs again after every invalidateOptionsMenu; the !! needs both menu items to have
        // action views holding these counters.
        menu.findItem(R.id.rubies_menu_item).actionView!!.findViewById<TextView>(R.id.rubies_counter).text =
            propertyManager.get(P_RUBIES).toString()
        menu.findItem(R.id.collection_count_menu_item).actionView!!.findViewById<TextView>(R.id.collection_count).text =
            propertyManager.getInventory().size.toString()
        return true
    }

    override fun onResume() {
        super.onResume()
        sfxPlayer?.playSound("soundtrack")
    }

    override fun onPause() {
        super.onPause()
        sfxPlayer?.stopSound("soundtrack")
    }

    override fun onDestroy() {
        // Set before the players are released and before the superclass tears down, so work that
        // checks it afterwards sees the activity as gone.
        isDead = true
        sfxPlayer?.destroy()
        super.onDestroy()
    }

    /** The player's own entry: the username with the worth of the inventory. */
    private fun saveOwnRanking() {
        // Without a username there is no entry to save; the username sheet calls this again once a
        // name is stored.
        val username = propertyManager.get(P_USERNAME) ?: return
        // Rankings are looked up by username, so a later call updates the same entry. A Common
        // starter plus a Legendary racket scores 10 + 100 = 110.
        leaderboard.addRanking(username, Racket.calculateInventoryScore(propertyManager.getInventory()))
        propertyManager.saveLeaderboard(leaderboard)
    }

    /** ',' and ':' separate the leaderboard's stored entries and fields, so a name may hold neither. */
    private fun askForUsername() {
        // The sheet cannot be left without a valid name: it has no negative or close button and
        // cannot be cancelled.
        InputSheet().show(this) {
            title(R.string.dialog_title_username)
            with(InputEditText("username") {
                required()
                label(R.string.dialog_label_username)
                validationListener { value ->
                    val valid = value.isNotBlank() && !value.contains(',') && !value.contains(':')
                    ValidationResult(valid, if (valid) null else getString(R.string.dialog_error_username))
                }
            })
            displayNegativeButton(false)
            displayCloseButton(false)
            setCancelable(false)
            onPositive { result ->
                propertyManager.save(P_USERNAME, result.getString("username")!!.trim())
                saveOwnRanking()
            }
        }
    }

    fun showConfetti() {
        // A single burst centred across the width and 30 % down: 100 particles over 100 ms, spread
        // in every direction.
        findViewById<KonfettiView>(R.id.konfetti_view).start(
            Party(
                speed = 0f,
                maxSpeed = 30f,
                damping = 0.9f,
                spread = 360,
                colors = listOf(getColor(R.color.ruby_red), getColor(R.color.gold), getColor(R.color.white)),
                emitter = Emitter(duration = 100, TimeUnit.MILLISECONDS).max(100),
                position = Position.Relative(0.5, 0.3)
            )
        )
    }

    fun racketWonDialog(racket: Racket) {
        sfxPlayer?.playSound("win")
        showConfetti()
        val itemViewHolder = ItemViewHolder(layoutInflater.inflate(R.layout.item_view, null), this)
        itemViewHolder.initializeView(racket, true)
        SheetsUtils.fixParentPadding(itemViewHolder.itemView)
        InputSheet().show(this) {
            title(R.string.win_dialog_title)
            with(SheetsUtils.customView(itemViewHolder.itemView, true))
            displayNegativeButton(false)
            onPositive(R.string.win_dialog_share) { shareRacket(racket, itemViewHolder) }
        }
    }

    private fun shareRacket(racket: Racket, itemViewHolder: ItemViewHolder) {
        val uri = FPUtils().saveImage(itemViewHolder.getAsBitmap(), this) ?: return
        val intent = Intent(Intent.ACTION_SEND).apply {
            type = "image/png"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_TEXT, getString(R.string.win_dialog_share_text, getString(racket.nameRes)))
            // Lets the app picked in the chooser read the content URI, which the tests find under
            // the app's file provider authority.
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        startActivity(Intent.createChooser(intent, getString(R.string.win_dialog_share)))
    }

    /**
     * The Racket King goes once to a player who owns every other obtainable racket. Returns true
     * when it is claimed now.
     */
    fun checkRacketKing(): Boolean {
        // The king itself is left out of the list, since the check could never pass if owning the
        // king were required to get it.
        val others = Racket.obtainableRacketsSortedByRarity() - Racket.RACKET_KING
        // A missing flag counts as unclaimed. Once the flag is true, the check fails even if the
        // king is later gone from the inventory.
        if (propertyManager.get(P_RACKET_KING_CLAIMED) != true && propertyManager.getInventory().containsAll(others)) {
            propertyManager.save(P_RACKET_KING_CLAIMED, true)
            propertyManager.addToInventory(Racket.RACKET_KING)
            InfoSheet().show(this) {
                title(R.string.racket_king_dialog_title)
                content(R.string.racket_king_dialog_message)
                displayNegativeButton(false)
            }
            return true
        }
        // Every failed check, including one made after the king was claimed, plays the troll
        // sound.
        sfxPlayer?.playSound("troll")
        return false
    }
}
