/*
 * Stores the player's game state in SharedPreferences through typed Property descriptors and tells
 * in-memory listeners when a value is saved. The state covers name, rubies, owned rackets,
 * selected racket, timestamps, leaderboard and version. Property does the per-type read and write.
 * PropertyManager adds listener dispatch, plus helpers that keep the inventory and selected racket
 * consistent and clamp rubies. initialize runs at startup: it may zero rubies and trim the
 * inventory, then grants a version bonus and records the current version.
 */
package me.lkl.royalrackets.properties

import android.content.SharedPreferences
import me.lkl.royalrackets.MainActivity
import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.item.Rarity
import me.lkl.royalrackets.leaderboard.Leaderboard
import kotlin.math.max
import kotlin.math.min

class PropertyManager(private val sharedPreferences: SharedPreferences) {
    companion object {
        /**
         * This is the upper bound addRubies clamps to, and a balance at this value also opens the
         * reset check in initialize.
         */
        const val MAX_RUBIES = 30000

        // define properties here
        val P_USERNAME = Property("username", String::class.java, null)
        val P_RUBIES = Property("rubies", Int::class.java, 300)
        val P_ITEMS = Property("items", String::class.java, Racket.STARTER.name)
        val P_SELECTED_RACKET = Property("selected_racket", String::class.java, Racket.STARTER.name)
        val P_LAST_LOCATION_RACKET_TS = Property("last_location_racket_time", Long::class.java, 0L)
        val P_LAST_DAY_ONLINE = Property("last_day_online", Int::class.java, -1)
        val P_LEADERBOARD_DATA = Property("leaderboard_data", String::class.java, "")
        val P_RACKET_KING_CLAIMED = Property("racket_king_claimed", Boolean::class.java, false)
        val P_LAST_VERSION = Property("last_version", String::class.java, "0.0")

        /**
         * Only properties listed here get a listener list in init, so listeners added for any
         * other Property are silently dropped.
         */
        val PROPERTIES = arrayOf(
            P_USERNAME, P_RUBIES, P_ITEMS, P_SELECTED_RACKET, P_LAST_LOCATION_RACKET_TS, P_LAST_DAY_ONLINE,
            P_LEADERBOARD_DATA, P_RACKET_KING_CLAIMED, P_LAST_VERSION
        )
    }

    /**
     * The type token picks which SharedPreferences accessor is used; only String, Int, Long and
     * Boolean are handled, and any other type throws on both save and get. As a data class,
     * instances with equal name, type and default are the same map key.
     */
    data class Property<T>(val name: String, val type: Class<T>, val defaultValue: T?) {
        fun save(sharedPreferences: SharedPreferences, value: T?) {
            val editor = sharedPreferences.edit()
            when (type) {
                String::class.java -> editor.putString(name, value as String?)
                Int::class.java -> editor.putInt(name, value as Int)
                Long::class.java -> editor.putLong(name, value as Long)
                Boolean::class.java -> editor.putBoolean(name, value as Boolean)
                else -> throw Exception("Unknown property type")
            }
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a following get already sees the new value.
            editor.apply()
        }

        fun get(sharedPreferences: SharedPreferences): T? {
            return when (type) {
                String::class.java -> sharedPreferences.getString(name, defaultValue as String?) as T?
                Int::class.java -> sharedPreferences.getInt(name, defaultValue as Int) as T?
                Long::class.java -> sharedPreferences.getLong(name, defaultValue as Long) as T?
                Boolean::class.java -> sharedPreferences.getBoolean(name, defaultValue as Boolean) as T?
                else -> throw Exception("Unknown property type")
            }
        }
    }

    /**
     * Listeners receive the value that was passed to save, not a value read back from storage.
     */
    private val propertyListeners = mutableMapOf<Property<*>, MutableList<(Any?) -> Unit>>()

    init {
        PROPERTIES.forEach { propertyListeners[it] = mutableListOf() }
    }

    fun addValueChangeListener(property: Property<*>, listener: (Any?) -> Unit) {
        propertyListeners[property]?.add(listener)
    }

    fun addValueChangeListenerAndRunOnce(property: Property<*>, listener: (Any?) -> Unit) {
        addValueChangeListener(property, listener)
        // Calls the listener right away with the stored value, or the default, so the caller
        // starts in sync before any later save.
        listener(property.get(sharedPreferences))
    }

    fun <T> save(property: Property<T>, value: T?) {
        property.save(sharedPreferences, value)
        // Listeners run synchronously on the caller's thread, after the write has been applied.
        propertyListeners[property]?.forEach { it(value) }
    }

    operator fun <T> get(property: Property<out T>): T? {
        return property.get(sharedPreferences)
    }
    // helper methods
    fun getInventory(): MutableList<Racket> {
        val items = get(P_ITEMS)!!
        // Entries are deduplicated on read, and each must be an exact Racket constant name,
        // because valueOf throws on any other text. An empty list is saved as "", which holds none.
        val inventory = items.split(",").filter { it.isNotEmpty() }.toSet().map { Racket.valueOf(it) }.toMutableList()
        // STARTER is always in the returned list even if storage lacks it; for example, a stored
        // "" yields [STARTER].
        if (!inventory.contains(Racket.STARTER)) {
            inventory.add(Racket.STARTER)
        }
        return inventory
    }
    fun saveInventory(items: List<Racket>) {
        val itemsString = items.joinToString(",") { it.name }
        // If the selected racket is not in the new list, the selection falls back to STARTER
        // before the item string is written.
        if (!items.contains(Racket.valueOf(get(P_SELECTED_RACKET)!!))) {
            save(P_SELECTED_RACKET, Racket.STARTER.name)
        }
        save(P_ITEMS, itemsString)
    }
    fun addToInventory(racket: Racket) {
        if(racket == Racket.NONE) return
        val items = getInventory()
        // A duplicate non-starter racket becomes rubies worth its rarity's value instead of a
        // second copy. STARTER passes through and is added again, but the next read deduplicates
        // it.
        if(items.contains(racket) && racket != Racket.STARTER) {
            addRubies(racket.rarity.rubiesValue)
            return
        }
        items.add(racket)
        saveInventory(items)
    }
    fun removeFromInventory(racket: Racket) {
        if (racket == Racket.NONE || racket == Racket.STARTER) return
        val items = getInventory()
        items.remove(racket)
        // Removing the selected racket moves the selection to the first remaining non-STARTER
        // racket, else to STARTER.
        if (racket == Racket.valueOf(get(P_SELECTED_RACKET)!!)) {
            val itemThatIsNotStarter = items.firstOrNull { it != Racket.STARTER }
            save(P_SELECTED_RACKET, itemThatIsNotStarter?.name ?: Racket.STARTER.name)
        }
        saveInventory(items)
    }

    fun getLeaderboard(): Leaderboard {
        return Leaderboard.fromData(get(P_LEADERBOARD_DATA)!!)
    }

    fun saveLeaderboard(leaderboard: Leaderboard) {
        save(P_LEADERBOARD_DATA, leaderboard.toData())
    }

    fun addRubies(amount: Int) {
        // A missing balance counts as 0, and the result is clamped to 0..MAX_RUBIES. For example,
        // 29950 + 100 gives 30000, and 20 - 50 gives 0.
        save(P_RUBIES, min(MAX_RUBIES, max(0, (get(P_RUBIES) ?: 0) + amount)))
    }

    fun initialize(mainActivity: MainActivity) {
        val lastVersion = get(P_LAST_VERSION)?: "0.0"
        val currentVersion = mainActivity.version
        val rubies = get(P_RUBIES) ?: 0

        // The reset check runs for a fresh install (the "0.0" default), any 1.3 version, 1.4.1, or
        // a balance at the cap.
        if(lastVersion == "0.0" || lastVersion.startsWith("1.3") || rubies >= MAX_RUBIES || lastVersion == "1.4.1") { // rollback for cheaters
            // Inside that check, a balance of at least 1000 or one of the two listed usernames
            // triggers the reset.
            val cheated = rubies >= 1000 || get(P_USERNAME) == "player_one" || get(P_USERNAME) == "player_two"
            if(cheated) {
                save(P_RUBIES, 0)
                if(getInventory().size > 3) {
                    val inventory = getInventory()
                    inventory.removeIf { it.rarity == Rarity.COLLECTIBLE }
                    // Keeps a random sample of the non-collectible rackets: a quarter of them,
                    // rounded down and capped at 8, so 20 remaining give 5. A quarter of 0 saves
                    // an empty list, which getInventory turns back into [STARTER].
                    saveInventory(inventory.shuffled().subList(0, min(8, inventory.size / 4)))
                }
            }
        }

        // Any version change grants a bonus: 200 rubies when the new version is 1.4.0, otherwise
        // 25, both clamped by addRubies.
        if(lastVersion != currentVersion) {
            if(currentVersion == "1.4.0") {
                addRubies(200)
            } else {
                addRubies(25)
            }
        }
        // The current version is always stored here, so the bonus is paid once per version change.
        save(P_LAST_VERSION, currentVersion)
    }


}
