/*
 * Builds the profile screen: the username and selected racket, a racket claimed by the device's
 * location, a rubies lottery, a local leaderboard, a daily-priced shop item, a daily bonus gamble
 * and the version label. Every section reads and writes game state through the shared
 * PropertyManager and redraws itself from value-change listeners, so a ruby change from one
 * section re-enables or disables buttons in the others. onCreateView must assign propertyManager
 * before any init method runs, because each one registers listeners on it at once. The lottery
 * reveals its grid one cell at a time by chaining each next step from an animation's end callback.
 */
package me.lkl.royalrackets.fragment

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.location.Criteria
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.GridLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.maxkeppeler.sheets.info.InfoSheet

import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Random
import java.util.concurrent.atomic.AtomicInteger
import java.util.function.Consumer

import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow

import me.lkl.royalrackets.MainActivity
import me.lkl.royalrackets.R
import me.lkl.royalrackets.animation.animator.FlipInYAnimator
import me.lkl.royalrackets.animation.animator.FlipOutYAnimator
import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.item.Rarity
import me.lkl.royalrackets.leaderboard.Leaderboard
import me.lkl.royalrackets.leaderboard.LeaderboardAdapter
import me.lkl.royalrackets.location.TTLocation
import me.lkl.royalrackets.properties.PropertyManager
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_LAST_DAY_ONLINE
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_LAST_LOCATION_RACKET_TS
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_LEADERBOARD_DATA
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_RUBIES
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_SELECTED_RACKET
import me.lkl.royalrackets.properties.PropertyManager.Companion.P_USERNAME
import me.lkl.royalrackets.view.AnimatedCounterView

/**
 * Fragment whose views are rebuilt by onCreateView; the fields below only hold view holders,
 * buttons and lottery state that the click handlers and listeners created there reuse later.
 */
class ProfileFragment : Fragment() {

    private var container: ViewGroup? = null
    /**
     * Held weakly so the P_SELECTED_RACKET listener, which can outlive this view, does nothing
     * once the holder has been collected.
     */
    lateinit var selectedRacketViewHolder: WeakReference<ItemViewHolder>
    private lateinit var locationRacketViewHolder: ItemViewHolder
    private lateinit var lotteryPlayButton: View
    /**
     * True from a lottery purchase until the last cell is revealed; checkRubiesLotteryButton reads
     * it to keep the play button disabled during the animation even if rubies change.
     */
    private var lotteryRunning = false
    private lateinit var checkLocationButton: View
    lateinit var propertyManager: PropertyManager

    /**
     * Runs the init steps after propertyManager is taken from the activity, since each step reads
     * it or registers listeners on it immediately.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_profile, container, false)
        propertyManager = mainActivity.propertyManager
        this.container = container

        initProfileView(view)
        initLocationRacketView(view)
        initLottery(view)
        initLeaderboard(view)
        initOtherStuffShop(view)
        initDailyBonus(view)
        initVersionText(view)

        return view
    }

    /**
     * Wires the daily bonus, which starts at 25 rubies and can be risked up or down the
     * BONUS_LADDER once per calendar day before being taken.
     */
    private fun initDailyBonus(view: View) {
        val today = Calendar.getInstance()[Calendar.DAY_OF_YEAR]

        // The whole section is wired only when P_LAST_DAY_ONLINE has a value; otherwise the
        // buttons keep their layout defaults and have no listeners.
        propertyManager.get<Int>(P_LAST_DAY_ONLINE)?.let { lastDayOnline ->
            val eligible = today != lastDayOnline && propertyManager.get<String>(P_USERNAME) != null

            val animatedCounterView = view.findViewById<AnimatedCounterView>(R.id.daily_bonus_counter)
            val takeButton = view.findViewById<Button>(R.id.daily_bonus_take_button)
            val riskButton = view.findViewById<Button>(R.id.daily_bonus_risk_button)

            takeButton.setOnClickListener {
                mainActivity.sfxPlayer?.playSound("win")
                // Credits whatever the counter currently shows, so taking after a loss down to 9
                // adds 9 rubies.
                propertyManager.addRubies(animatedCounterView.realCount)
                // Storing today makes eligible false the next time the view is built, which limits
                // the bonus to one take per day.
                propertyManager.save(P_LAST_DAY_ONLINE, today)

                animatedCounterView.setValue(0)
                takeButton.isEnabled = false
                takeButton.alpha = 0.5f
                riskButton.isEnabled = false
                riskButton.alpha = 0.5f
            }

            // Counts risk clicks so each further gamble has slightly worse odds.
            val clicks = AtomicInteger(0)
            // Starts at index 4, the position of 25 in BONUS_LADDER, matching the 25 shown when
            // eligible.
            val ladderIndex = AtomicInteger(BONUS_LADDER.indexOf(25))

            val dailyBonusHintText = view.findViewById<TextView>(R.id.daily_bonus_hint)
            // Shows the value one step up and one step down, clamped to the ladder ends; at index
            // 4 that is 40 and 15, at index 9 it is 250 and 160.
            val updateBonusHint = {
                dailyBonusHintText.text = String.format(
                    getString(R.string.daily_bonus_hint),
                    BONUS_LADDER[min(ladderIndex.get() + 1, BONUS_LADDER.size - 1)],
                    BONUS_LADDER[max(ladderIndex.get() - 1, 0)]
                )
            }
            updateBonusHint()

            riskButton.setOnClickListener {
                mainActivity.sfxPlayer?.playSound("click")
                // The day is marked used on the first risk, so leaving the screen after risking
                // forfeits the bonus instead of allowing a fresh start.
                propertyManager.save(P_LAST_DAY_ONLINE, today)

                // Win chance is 0.48 times 0.98 to the number of earlier clicks: 0.48 on the first
                // click, about 0.470 on the second and about 0.461 on the third.
                val won = Math.random() < 0.48 * (0.98.pow(clicks.getAndIncrement()))

                if (won) {
                    mainActivity.sfxPlayer?.playSound("win")
                    ladderIndex.incrementAndGet()
                    YoYo.with(Techniques.Pulse).duration(500).playOn(animatedCounterView)
                } else {
                    ladderIndex.decrementAndGet()
                    YoYo.with(Techniques.Shake).duration(500).playOn(animatedCounterView)
                }
                updateBonusHint()

                // A win moves one rung up and a loss one rung down; from 25 a win gives 40 and a
                // loss gives 15.
                val rubies = BONUS_LADDER[ladderIndex.get()]

                // Reaching 0 disables both buttons, since nothing is left to take or risk;
                // reaching 250 disables only risk, which keeps the index inside the ladder while
                // take stays available.
                when (rubies) {
                    BONUS_LADDER.first() -> {
                        takeButton.isEnabled = false
                        takeButton.alpha = 0.5f
                        riskButton.isEnabled = false
                        riskButton.alpha = 0.5f
                    }
                    BONUS_LADDER.last() -> {
                        riskButton.isEnabled = false
                        riskButton.alpha = 0.5f
                        mainActivity.showConfetti()
                    }
                    else -> {}
                }

                animatedCounterView.setValue(rubies)

            }

            // The click listeners exist either way; this branch decides whether they can be
            // reached today.
            if (eligible) {
                animatedCounterView.setValue(25)
                takeButton.isEnabled = true
                riskButton.isEnabled = true
            } else {
                animatedCounterView.setValue(0)
                takeButton.isEnabled = false
                takeButton.alpha = 0.5f
                riskButton.isEnabled = false
                riskButton.alpha = 0.5f
            }
        }
    }

    /**
     * Shows the local leaderboard in a list whose height is resized on every P_LEADERBOARD_DATA
     * change.
     */
    private fun initLeaderboard(view: View) {
        val leaderboardListView: ListView = view.findViewById(R.id.local_leaderboard_list)
        val leaderboardAdapter = LeaderboardAdapter(mainActivity)
        leaderboardListView.adapter = leaderboardAdapter
        leaderboardListView.isNestedScrollingEnabled = true

        // Item height is measured once here and reused for every resize below.
        val itemHeight = leaderboardAdapter.calculateItemHeight(leaderboardListView)

        propertyManager.addValueChangeListenerAndRunOnce(P_LEADERBOARD_DATA) { data ->
            val leaderboard = Leaderboard.fromData(data as String)

            val lp = leaderboardListView.layoutParams
            // Caps the visible height at five rows; 3 rankings give 3 rows of height and 8
            // rankings give 5, with the rest reached by nested scrolling.
            lp.height = itemHeight * min(5, leaderboard.rankings.size)
            leaderboardAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Sells the CASINO racket for a price that changes by day of year.
     */
    private fun initOtherStuffShop(view: View) {
        val doy = Calendar.getInstance()[Calendar.DAY_OF_YEAR]
        // Seeding Random with the day of year gives the same price all day: twice the rarity's
        // rubiesValue plus a multiple of 10 from 0 to 990.
        val casinoPriceToday = Racket.CASINO.rarity.rubiesValue * 2 + Random(doy.toLong()).nextInt(100) * 10

        val buyCasinoRacketButton = view.findViewById<TextView>(R.id.buy_casino_racket_button)
        buyCasinoRacketButton.text = casinoPriceToday.toString()

        propertyManager.addValueChangeListenerAndRunOnce(P_RUBIES) {
            // Enabled only when the player can afford today's price and does not already own the
            // racket.
            buyCasinoRacketButton.isEnabled = it as Int >= casinoPriceToday && !propertyManager.getInventory().contains(Racket.CASINO)
            buyCasinoRacketButton.alpha = if (buyCasinoRacketButton.isEnabled) 1f else 0.5f
        }

        buyCasinoRacketButton.setOnClickListener {
            // The inventory is updated before rubies are deducted, so any P_RUBIES listener fired
            // by the deduction already sees the racket as owned and keeps the button disabled.
            propertyManager.addToInventory(Racket.CASINO)
            propertyManager.addRubies(-casinoPriceToday)
            mainActivity.racketWonDialog(Racket.CASINO)
        }

    }

    private fun initVersionText(view: View) {
        val versionTextView = view.findViewById<TextView>(R.id.profile_version)
        versionTextView.text = String.format(getString(R.string.profile_version), mainActivity.version)
    }

    /**
     * Shows the username and the selected racket, and lets the player switch to a random owned
     * racket.
     */
    private fun initProfileView(view: View) {
        val usernameTextView = view.findViewById<TextView>(R.id.profile_usernames_blade)
        usernameTextView.text = String.format(getString(R.string.profile_usernames_blade), propertyManager.get(P_USERNAME))

        val profileSelectedRacketView = view.findViewById<View>(R.id.profile_selected_racket)
        selectedRacketViewHolder = WeakReference(ItemViewHolder(profileSelectedRacketView, mainActivity))


        // Runs once now and on each later selection change; it reads the stored name rather than
        // the passed value and requires it to be set and to match a Racket constant, since valueOf
        // throws otherwise.
        propertyManager.addValueChangeListenerAndRunOnce(P_SELECTED_RACKET) {
            // Posted to the UI thread because the listener may be invoked from another thread, and
            // the activity may be gone, in which case nothing happens.
            activity?.runOnUiThread {
                selectedRacketViewHolder.get()?.let { ivh ->
                    ivh.initializeView(Racket.valueOf(propertyManager.get<String>(P_SELECTED_RACKET)!!), true)
                    ivh.itemView.setOnClickListener { ivh.showSpecialDescription() }
                }
            }
        }

        val randomButton: View = view.findViewById(R.id.random_button)
        // Picks a random owned racket other than STARTER; with nothing else owned the click does
        // nothing, and the pick may equal the current selection.
        randomButton.setOnClickListener {
            val inventory = propertyManager.getInventory()
            inventory.remove(Racket.STARTER)
            if (inventory.isEmpty()) {
                return@setOnClickListener
            }
            val randomRacket = inventory.random()

            // Saving happens in the flip-out end callback, so the selection listener redraws the
            // card while it is edge-on and the flip-in then reveals the new racket.
            YoYo.with(Techniques.FlipOutY)
                .duration(500)
                .onEnd {
                    propertyManager.save(P_SELECTED_RACKET, randomRacket.name)
                    YoYo.with(Techniques.FlipInY)
                        .duration(500)
                        .playOn(selectedRacketViewHolder.get()?.itemView)
                }
                .playOn(selectedRacketViewHolder.get()?.itemView)
        }
    }

    @SuppressLint("MissingPermission")
    private fun initLocationRacketView(view: View) {
        val locationRacketView: View = view.findViewById(R.id.profile_location_racket)
        locationRacketViewHolder = ItemViewHolder(locationRacketView, mainActivity)
        // Starts empty with Racket.NONE, which the take button treats as nothing to claim.
        resetLocationRacketViewHolder()

        val context = requireContext()

        checkLocationButton = view.findViewById(R.id.location_check_button)
        // Only proceeds when both location permissions are granted; if location services are off
        // the player is sent to system settings instead of requesting a fix.
        checkLocationButton.setOnClickListener { _ ->
            if (mainActivity.permissionManager.ensurePermissionsGrantedRequest(
                    mainActivity,
                    arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION)
                )
            ) {
                if (!isLocationEnabled(context)) {
                    context.startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
                } else {
                    // Disables the button for 10000 ms (10 seconds) to throttle repeated location
                    // requests.
                    checkLocationButton.isEnabled = false
                    checkLocationButton.alpha = 0.5f

                    Handler(Looper.getMainLooper()).postDelayed({
                        checkLocationButton.isEnabled = true
                        checkLocationButton.alpha = 1f
                    }, 10000)

                    // Drops null and mock fixes; the mock check uses isFromMockProvider below API
                    // 31 (S) and isMock from 31 on.
                    val locationCallback = Consumer<Location?> { location ->
                        if (location == null) return@Consumer
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
                            if (location.isFromMockProvider) return@Consumer
                        } else
                            if (location.isMock) return@Consumer
                        locationReceived(location)
                    }

                    val locationManager =
                        context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

                    // The last known GPS fix is handled immediately, and the fresh fix requested
                    // below is handled again when it arrives, so locationReceived can run twice
                    // per click.
                    locationCallback.accept(locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER))

                    // Uses the best enabled provider for default Criteria, falling back to GPS
                    // when none is returned.
                    val provider: String =
                        locationManager.getBestProvider(Criteria(), true)
                            ?: LocationManager.GPS_PROVIDER

                    // getCurrentLocation is available from API 30 (R); older versions use
                    // requestSingleUpdate, whose null looper means the calling main thread's
                    // looper.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        locationManager.getCurrentLocation(
                            provider, null, context.mainExecutor, locationCallback
                        )
                    } else {
                        locationManager.requestSingleUpdate(provider, { locationCallback.accept(it) }, null)
                    }

                }

            }
        }

        val takeLocationButton: View = view.findViewById(R.id.location_take_button)
        // Claims the shown location racket after checking the cooldown and ownership; the
        // timestamp is saved only on a successful claim.
        takeLocationButton.setOnClickListener {
            if (locationRacketViewHolder.item == Racket.NONE) return@setOnClickListener

            // Requires P_LAST_LOCATION_RACKET_TS to be stored; negative values are clamped to 0 so
            // they never lengthen the wait.
            val lastLocationRacketTimestamp =
                max(0L, propertyManager.get<Number>(P_LAST_LOCATION_RACKET_TS)!!.toLong())
            val currentTimeMillis = Calendar.getInstance().timeInMillis

            // 20 * 3600 * 1000 is 72,000,000 ms, or 20 hours; a claim made 19 hours ago shows the
            // wait sheet, one made 21 hours ago passes.
            if (currentTimeMillis - lastLocationRacketTimestamp < 20 * 3600 * 1000 && currentTimeMillis != 0L) {
                InfoSheet().show(context) {
                    title(R.string.location_wait_title)
                    content(R.string.location_wait_content)
                    displayNegativeButton(false)
                }
                return@setOnClickListener
            }

            val inventory = propertyManager.getInventory()
            // Owning the racket already blocks the claim without starting the cooldown.
            if (inventory.contains(locationRacketViewHolder.item)) {
                InfoSheet().show(context) {
                    title(R.string.racket_already_in_inventory_title)
                    content(R.string.racket_already_in_inventory_content)
                    displayNegativeButton(false)
                }
                return@setOnClickListener
            }

            propertyManager.addToInventory(locationRacketViewHolder.item)
            mainActivity.racketWonDialog(locationRacketViewHolder.item)
            propertyManager.save(P_LAST_LOCATION_RACKET_TS, currentTimeMillis)
            // Clearing the card back to NONE means the same fix cannot be claimed again without a
            // new location check.
            resetLocationRacketViewHolder()
        }
    }

    /**
     * Shows the empty NONE card and removes its click handler so the earlier racket's info sheet
     * no longer opens.
     */
    private fun resetLocationRacketViewHolder() {
        locationRacketViewHolder.initializeView(Racket.NONE, false)
        locationRacketViewHolder.itemView.setOnClickListener(null)
    }

    /**
     * Turns a fix into either a claimable racket card or a hint pointing to the closest known
     * location.
     */
    private fun locationReceived(location: Location) {
        val context = requireContext()
        // Longitude is passed before latitude, the order TTLocation's methods take here.
        val racket = TTLocation.getRacketByLocation(location.longitude, location.latitude)
        if (racket != null) {
            locationRacketViewHolder.initializeView(racket, true)
            locationRacketViewHolder.itemView.setOnClickListener {
                InfoSheet().show(context) {
                    title(racket.nameRes)
                    content(racket.featureRes)
                    displayNegativeButton(false)
                }
            }
            locationRacketViewHolder.rotateAnimation()
            mainActivity.sfxPlayer?.playSound("win")
        } else {
            // The pair holds the closest location first and its distance second; the direction is
            // computed from the player toward that location and formatted with the distance into
            // the hint.
            val locWithDist =
                TTLocation.getClosestLocationWithDistance(location.longitude, location.latitude)
            val direction = TTLocation.calculateDirection(
                location.longitude, location.latitude, locWithDist.first
            )
            InfoSheet().show(context) {
                title(R.string.location_not_found_title)
                content(
                    String.format(
                        context.getString(R.string.location_not_found_content),
                        locWithDist.second,
                        context.getString(direction.stringRes)
                    )
                )
                displayNegativeButton(false)
            }
        }
    }

    /**
     * Reports whether device location is switched on, using LocationManager from API 28 (P).
     */
    fun isLocationEnabled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val lm = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            lm.isLocationEnabled
        } else {
            // Before API 28 the secure LOCATION_MODE setting is read, defaulting to off when
            // absent, so any other mode counts as enabled.
            val locationMode = Settings.Secure.getInt(
                context.contentResolver,
                Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            )
            locationMode != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    /**
     * Returns each lottery cell to a fully visible, plain COMMON linear gradient; cells whose
     * views were collected are skipped.
     */
    private fun resetLotteryGridItems(gridItems: List<WeakReference<ImageView>>) {
        for (it in gridItems) {
            val imageView = it.get() ?: continue
            imageView.alpha = 1f
            val gradientDrawable = imageView.drawable as GradientDrawable
            gradientDrawable.setColors(Rarity.COMMON.animation.generateGradient(0f))
            gradientDrawable.gradientType = GradientDrawable.LINEAR_GRADIENT
            // A zero-length FadeIn resets the visual state left by an earlier FadeOut animation,
            // not just alpha.
            YoYo.with(Techniques.FadeIn).duration(0).playOn(imageView)
        }
    }

    /**
     * Throws if the fragment is not attached, and assumes the host activity is MainActivity.
     */
    private val mainActivity: MainActivity
        get() = requireActivity() as MainActivity

    /**
     * Builds the 8-cell lottery grid and handles buying a draw for 100 rubies.
     */
    private fun initLottery(view: View) {
        val context = requireContext()

        val oneDp = resources.getDimensionPixelSize(R.dimen.one_dp)

        val lotteryGrid = view.findViewById<GridLayout>(R.id.racket_lottery)

        val gridItems = mutableListOf<WeakReference<ImageView>>()
        val numItems = 8

        // Cells are placed in 4 columns and 2 rows; cell 5 goes to column 1, row 1.
        for (i in 0 until numItems) {
            val imageView = ImageView(context)
            imageView.setPadding(2 * oneDp, 2 * oneDp, 2 * oneDp, 2 * oneDp)
            val gradientCircle: Drawable =
                ResourcesCompat.getDrawable(context.resources, R.drawable.gradient_circle, context.theme)!!
            // mutate() gives each cell its own drawable state, so recoloring one cell's gradient
            // does not recolor the others loaded from the same resource.
            imageView.setImageDrawable(gradientCircle.mutate())
            imageView.scaleType = ImageView.ScaleType.CENTER_INSIDE
            val params = GridLayout.LayoutParams().apply {
                height = GridLayout.LayoutParams.WRAP_CONTENT
                width = 0 // Must be 0 to weight
                setGravity(Gravity.CENTER)
                columnSpec = GridLayout.spec(i % 4, 1f) // i % 4 for column, 1f weight
                rowSpec = GridLayout.spec(i / 4, 1f) // i / 4 for row, 1f weight
            }
            imageView.layoutParams = params
            lotteryGrid.addView(imageView)
            gridItems.add(WeakReference(imageView))
        }

        resetLotteryGridItems(gridItems)

        lotteryPlayButton = view.findViewById(R.id.lottery_button)

        propertyManager.addValueChangeListenerAndRunOnce(P_RUBIES) {
            checkRubiesLotteryButton()
        }

        // A draw sets lotteryRunning before spending rubies, so if the ruby change re-runs
        // checkRubiesLotteryButton the button stays disabled for the animation.
        lotteryPlayButton.setOnClickListener {
            lotteryRunning = true
            propertyManager.addRubies(-100)
            lotteryPlayButton.isEnabled = false
            lotteryPlayButton.alpha = if (lotteryPlayButton.isEnabled) 1f else 0.5f

            val selectedRarity = Rarity.randomRarity()

            // Builds the cell contents: two of each of the four rarities, shuffled, eight entries
            // in all.
            val raritiesForGridItems = mutableListOf<Rarity?>()

            val rarities = listOf(Rarity.COMMON, Rarity.SCARCE, Rarity.RARE, Rarity.LEGENDARY)
            rarities.forEach { rarity ->
                raritiesForGridItems.add(rarity)
                raritiesForGridItems.add(rarity)
            }
            raritiesForGridItems.shuffle()

            // (Math.random() * 3).toInt() is 0, 1 or 2, and only 2 gives an iteration, so at most
            // one entry is replaced; it swaps the first remaining occurrence of the first
            // non-selected rarity for COLLECTIBLE (2.5% chance) or null, which becomes an empty
            // cell.
            for (i in 1 until (Math.random() * 3).toInt()) {
                val nonSelectedRarity = rarities.first { it != selectedRarity }
                raritiesForGridItems[raritiesForGridItems.indexOf(nonSelectedRarity)] = if (Math.random() < 0.025) Rarity.COLLECTIBLE else null
            }

            // 5 + random in [0, 2) truncates to 5 or 6; inserting there gives nine entries, and
            // removing the first remaining non-selected rarity brings it back to eight.
            val winnerPosition = (5 + Math.random() * 2).toInt()
            raritiesForGridItems.add(winnerPosition, selectedRarity)
            // If the removed entry sits before the insert position the winner shifts left, for
            // example from 6 to 5; the selected rarity appears three times.
            val nonSelectedRarity = rarities.first { it != selectedRarity }
            raritiesForGridItems.remove(nonSelectedRarity)

            resetLotteryGridItems(gridItems)

            flipAndAwardLottery(gridItems, raritiesForGridItems, selectedRarity, 0)
        }
    }

    /**
     * Play is allowed only with at least 100 rubies, which must be stored, and no draw in
     * progress.
     */
    private fun checkRubiesLotteryButton() {
        lotteryPlayButton.isEnabled = propertyManager.get<Number>(P_RUBIES)!!.toInt() >= 100 && !lotteryRunning
        lotteryPlayButton.alpha = if (lotteryPlayButton.isEnabled) 1f else 0.5f
    }

    /**
     * Reveals cell i and then recurses for i + 1 from the animation's end callback, so cells turn
     * strictly in order; at i = 8 it fades out the losers and pays out.
     */
    private fun flipAndAwardLottery(gridItems: List<WeakReference<ImageView>>, raritiesForGridItems: List<Rarity?>, selectedRarity: Rarity, i: Int) {
        // Resolves the activity once, so the later callbacks reuse it instead of calling
        // requireActivity after the fragment may have detached.
        val mainActivity = mainActivity

        if (i >= 8) {
            gridItems.withIndex().forEach {
                val imageView = it.value.get() ?: return@forEach
                // Cells whose rarity differs from the selected one and that are still visible fade
                // out, leaving the selected rarity cells and skipping empty cells already hidden.
                if (raritiesForGridItems[it.index] != selectedRarity && imageView.alpha >= 0.5f) {
                    YoYo.with(Techniques.FadeOut).duration(500).playOn(imageView)
                }
            }

            // The prize is a random racket of the selected rarity; clearing lotteryRunning before
            // the 1-second delay lets the later check re-enable play if rubies allow.
            val racket = Racket.randomRacket(selectedRarity)
            lotteryRunning = false
            Handler(Looper.getMainLooper()).postDelayed({
                propertyManager.addToInventory(racket)
                mainActivity.racketWonDialog(racket)

                checkRubiesLotteryButton()
            }, 1000)

        } else {
            // A collected cell view ends the chain at that cell.
            val imageView = gridItems[i].get() ?: return
            val rarity = raritiesForGridItems[i]
            // Durations grow with the index, so later cells turn more slowly: cell 0 flips out in
            // 450 ms and in in 500 ms, cell 7 in 975 ms and 1200 ms.
            YoYo.with(FlipOutYAnimator())
                .duration(450 + i * 75L)
                .onEnd {
                    // A null rarity hides the cell and moves on without a flip-in.
                    if (rarity == null) {
                        imageView.alpha = 0f
                        flipAndAwardLottery(gridItems, raritiesForGridItems, selectedRarity, i + 1)
                    } else {
                        val gradientDrawable = imageView.drawable as GradientDrawable
                        gradientDrawable.setColors(rarity.animation.generateGradient(0f))
                        // Rarities whose animation is marked changing use a sweep gradient, others
                        // a linear one.
                        gradientDrawable.gradientType = if (rarity.animation.changing) GradientDrawable.SWEEP_GRADIENT else GradientDrawable.LINEAR_GRADIENT
                        mainActivity.sfxPlayer?.playSound("click")
                        YoYo.with(FlipInYAnimator())
                            .duration(500 + i * 100L)
                            .onEnd {
                                flipAndAwardLottery(gridItems, raritiesForGridItems, selectedRarity, i + 1)
                            }
                            .playOn(imageView)
                    }
                }
                .playOn(imageView)
        }
    }

    companion object {
        /**
         * The bonus ladder in ascending order; index 0 (0 rubies) ends the gamble and index 9
         * (250) is the top rung where risking stops.
         */
        val BONUS_LADDER = listOf(0, 5, 9, 15, 25, 40, 64, 100, 160, 250)
    }
}
