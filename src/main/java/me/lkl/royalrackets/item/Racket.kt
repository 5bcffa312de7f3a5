/*
 * Defines the fixed catalogue of rackets as an enum. Each constant carries string resources, a
 * rarity, a handle type, a rubber type and a colour, plus an optional invisible flag. The
 * companion helpers work over values(): they build the sorted list of obtainable rackets, draw a
 * random racket of a given rarity, turn a stored name back into a constant (showing a toast when
 * the name is unknown) and sum an inventory's rubies. The instance methods turn a racket into a
 * layered Drawable, or into a rarity-tinted outline for an empty slot. Both build tinted layers
 * through one private helper.
 */
package me.lkl.royalrackets.item

import android.content.Context
import android.graphics.drawable.Drawable
import android.graphics.drawable.LayerDrawable
import android.widget.Toast

import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.graphics.drawable.DrawableCompat

import me.lkl.royalrackets.R
import me.lkl.royalrackets.item.properties.ColorType
import me.lkl.royalrackets.item.properties.HandleType
import me.lkl.royalrackets.item.properties.RubberType

/**
 * Representation of a single racket.
 * A Racket can be created from its name with Racket.valueOf('NAME') or valueOfOrWarn.
 */
enum class Racket(
    val nameRes: Int,
    val featureRes: Int,
    val rarity: Rarity,
    val handle: HandleType,
    val rubber: RubberType,
    val color: ColorType,
    val invisible: Boolean = false,
) {
    /**
     * STARTER is treated apart from every other entry. obtainableRacketsSortedByRarity always
     * places it first, and randomRacket never returns it, whatever its rarity.
     */
    STARTER(
        R.string.racket_starter_name,
        R.string.racket_starter_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    AUGENBLICK(
        R.string.racket_augenblick_name,
        R.string.racket_augenblick_feature,
        Rarity.COMMON,
        HandleType.ST,
        RubberType.IN,
        ColorType.RED,
    ),
    UNILATERAL(
        R.string.racket_unilateral_name,
        R.string.racket_unilateral_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    HUMIDITAS(
        R.string.racket_humiditas_name,
        R.string.racket_humiditas_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    TANTALOS(
        R.string.racket_tantalos_name,
        R.string.racket_tantalos_feature,
        Rarity.SCARCE,
        HandleType.PEN,
        RubberType.IN,
        ColorType.BLACK,
    ),
    NEUTRALISATOR(
        R.string.racket_neutralisator_name,
        R.string.racket_neutralisator_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    SERVIZIO(
        R.string.racket_servizio_name,
        R.string.racket_servizio_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    COMMODUM(
        R.string.racket_commodum_name,
        R.string.racket_commodum_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.LP,
        ColorType.RED
    ),
    SILENCE(
        R.string.racket_silence_name,
        R.string.racket_silence_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.PURPLE,
    ),
    SPIDER(
        R.string.racket_spider_name,
        R.string.racket_spider_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.GREEN,
    ),
    LONTANO(
        R.string.racket_lontano_name,
        R.string.racket_lontano_feature,
        Rarity.RARE,
        HandleType.ST,
        RubberType.LP,
        ColorType.BLACK,
    ),
    ZUGZWANG(
        R.string.racket_zugzwang_name,
        R.string.racket_zugzwang_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    CANDLE(
        R.string.racket_candle_name,
        R.string.racket_candle_feature,
        Rarity.SCARCE,
        HandleType.PEN,
        RubberType.IN,
        ColorType.PURPLE,
    ),
    CHINESE(
        R.string.racket_chinese_name,
        R.string.racket_chinese_feature,
        Rarity.SCARCE,
        HandleType.PEN,
        RubberType.LP,
        ColorType.RED,
    ),
    HONG_KONG(
        R.string.racket_hong_kong_name,
        R.string.racket_hong_kong_feature,
        Rarity.COMMON,
        HandleType.PEN,
        RubberType.IN,
        ColorType.BLACK,
    ),
    SCHOPA(
        R.string.racket_schopa_name,
        R.string.racket_schopa_feature,
        Rarity.COMMON,
        HandleType.ST,
        RubberType.IN,
        ColorType.RED,
    ),
    NOSTRADAMUS(
        R.string.racket_nostradamus_name,
        R.string.racket_nostradamus_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    BABA_WANGA(
        R.string.racket_baba_wanga_name,
        R.string.racket_baba_wanga_feature,
        Rarity.RARE,
        HandleType.ST,
        RubberType.IN,
        ColorType.BLUE,
    ),
    PAZIFIST(
        R.string.racket_pazifist_name,
        R.string.racket_pazifist_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.LP,
        ColorType.BLACK,
    ),
    AMBIDEX(
        R.string.racket_ambidex_name,
        R.string.racket_ambidex_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    LUCKY_LUKE(
        R.string.racket_lucky_luke_name,
        R.string.racket_lucky_luke_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.GREEN,
    ),
    IRON_MAN(
        R.string.racket_iron_man_name,
        R.string.racket_iron_man_feature,
        Rarity.LEGENDARY,
        HandleType.PEN,
        RubberType.IN,
        ColorType.RED,
    ),
    AQUATIC(
        R.string.racket_aquatic_name,
        R.string.racket_aquatic_feature,
        Rarity.LEGENDARY,
        HandleType.ST,
        RubberType.IN,
        ColorType.BLUE,
    ),
    RISIKO(
        R.string.racket_risiko_name,
        R.string.racket_risiko_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    TENNIS(
        R.string.racket_tennis_name,
        R.string.racket_tennis_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.LP,
        ColorType.BLACK,
    ),
    PERFEKTIONIST(
        R.string.racket_perfektionist_name,
        R.string.racket_perfektionist_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    SWAP(
        R.string.racket_swap_name,
        R.string.racket_swap_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.GREEN
    ),
    /**
     * CASINO and PARASITE are the only COLLECTIBLE entries, so randomRacket(Rarity.COLLECTIBLE)
     * picks between just these two.
     */
    CASINO(
        R.string.racket_casino_name,
        R.string.racket_casino_feature,
        Rarity.COLLECTIBLE,
        HandleType.FL,
        RubberType.LP,
        ColorType.RED
    ),
    UNFAIR(
        R.string.racket_unfair_name,
        R.string.racket_unfair_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    WOLKENKRATZER(
        R.string.racket_wolkenkratzer_name,
        R.string.racket_wolkenkratzer_feature,
        Rarity.RARE,
        HandleType.PEN,
        RubberType.IN,
        ColorType.RED,
    ),
    GLUE(
        R.string.racket_glue_name,
        R.string.racket_glue_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    GOLISACK(
        R.string.racket_golisack_name,
        R.string.racket_golisack_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    TWIDDLE(
        R.string.racket_twiddle_name,
        R.string.racket_twiddle_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    UNORTHODOX(
        R.string.racket_unorthodox_name,
        R.string.racket_unorthodox_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.LP,
        ColorType.RED,
    ),
    ONESIDED(
        R.string.racket_onesided_name,
        R.string.racket_onesided_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    DOMINANCE(
        R.string.racket_dominance_name,
        R.string.racket_dominance_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.LP,
        ColorType.RED,
    ),
    BAGGERSEE(
        R.string.racket_baggersee_name,
        R.string.racket_baggersee_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.LP,
        ColorType.BLACK,
    ),
    ROCKET(
        R.string.racket_rocket_name,
        R.string.racket_rocket_feature,
        Rarity.SCARCE,
        HandleType.PEN,
        RubberType.IN,
        ColorType.RED,
    ),
    COMBINATION(
        R.string.racket_combination_name,
        R.string.racket_combination_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.LP,
        ColorType.BLACK,
    ),
    HAO_SHUAI(
        R.string.racket_hao_shuai_name,
        R.string.racket_hao_shuai_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    RAGE(
        R.string.racket_rage_name,
        R.string.racket_rage_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    TECHNIQUE(
        R.string.racket_technique_name,
        R.string.racket_technique_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    ZIGZAG(
        R.string.racket_zigzag_name,
        R.string.racket_zigzag_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.LP,
        ColorType.BLACK,
    ),
    LA_LINEA(
        R.string.racket_la_linea_name,
        R.string.racket_la_linea_feature,
        Rarity.RARE,
        HandleType.PEN,
        RubberType.LP,
        ColorType.GREEN,
    ),
    GOLD_DIGGER(
        R.string.racket_gold_digger_name,
        R.string.racket_gold_digger_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    PIRATE(
        R.string.racket_pirate_name,
        R.string.racket_pirate_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    OLYMPIC(
        R.string.racket_olympic_name,
        R.string.racket_olympic_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    HOLD_MY_BEER(
        R.string.racket_hold_my_beer_name,
        R.string.racket_hold_my_beer_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.LP,
        ColorType.RED,
    ),
    NAUSEA(
        R.string.racket_nausea_name,
        R.string.racket_nausea_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    TORNADO(
        R.string.racket_tornado_name,
        R.string.racket_tornado_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    RACKET_KING(
        R.string.racket_racket_king_name,
        R.string.racket_racket_king_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    FREEZE(
        R.string.racket_freeze_name,
        R.string.racket_freeze_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLUE,
    ),
    LAESTIG(
        R.string.racket_laestig_name,
        R.string.racket_laestig_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.LP,
        ColorType.RED,
    ),
    ROULETTE(
        R.string.racket_roulette_name,
        R.string.racket_roulette_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    POSEIDON(
        R.string.racket_poseidon_name,
        R.string.racket_poseidon_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLUE,
    ),
    DISCUS(
        R.string.racket_discus_name,
        R.string.racket_discus_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    /**
     * valueOf matches the constant identifier exactly, including this lowercase l, so a stored
     * string must read "HOURGlASS". The string "HOURGLASS" would not resolve here, even though the
     * resource names use all-lowercase "hourglass".
     */
    HOURGlASS(
        R.string.racket_hourglass_name,
        R.string.racket_hourglass_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    PARASITE(
        R.string.racket_parasite_name,
        R.string.racket_parasite_feature,
        Rarity.COLLECTIBLE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    NICKNAME(
        R.string.racket_nickname_name,
        R.string.racket_nickname_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    HAXN(
        R.string.racket_haxn_name,
        R.string.racket_haxn_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    PING_PONG(
        R.string.racket_ping_pong_name,
        R.string.racket_ping_pong_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    T_REX(
        R.string.racket_t_rex_name,
        R.string.racket_t_rex_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    CALDERANO(
        R.string.racket_calderano_name,
        R.string.racket_calderano_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    WRISTPAIN(
        R.string.racket_wristpain_name,
        R.string.racket_wristpain_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    SHOWMAN(
        R.string.racket_showman_name,
        R.string.racket_showman_feature,
        Rarity.COMMON,
        HandleType.PEN,
        RubberType.IN,
        ColorType.PURPLE,
    ),
    TIMO_BOLL(
        R.string.racket_timo_boll_name,
        R.string.racket_timo_boll_feature,
        Rarity.RARE,
        HandleType.ST,
        RubberType.IN,
        ColorType.BLACK,
    ),
    TRUMPET(
        R.string.racket_trumpet_name,
        R.string.racket_trumpet_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    ZEITBOMBE(
        R.string.racket_zeitbombe_name,
        R.string.racket_zeitbombe_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    BULLSEYE(
        R.string.racket_bullseye_name,
        R.string.racket_bullseye_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    DOPPELGAENGER(
        R.string.racket_doppelgaenger_name,
        R.string.racket_doppelgaenger_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    SWEATY(
        R.string.racket_sweaty_name,
        R.string.racket_sweaty_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    HANDLESS(
        R.string.racket_handless_name,
        R.string.racket_handless_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    ILLEGAL(
        R.string.racket_illegal_name,
        R.string.racket_illegal_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    PUSHER(
        R.string.racket_pusher_name,
        R.string.racket_pusher_feature,
        Rarity.RARE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    ENDURANCE(
        R.string.racket_endurance_name,
        R.string.racket_endurance_feature,
        Rarity.LEGENDARY,
        HandleType.FL,
        RubberType.IN,
        ColorType.RED,
    ),
    LOBBER(
        R.string.racket_lobber_name,
        R.string.racket_lobber_feature,
        Rarity.SCARCE,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
    ),
    /**
     * Because invisible is true, this entry is dropped from the obtainable list and from random
     * draws. valueOf("NONE") still returns it, and it reuses the starter's feature string instead
     * of a feature text of its own.
     */
    NONE( // invisible placeholder entry
        R.string.racket_none_name,
        R.string.racket_starter_feature,
        Rarity.COMMON,
        HandleType.FL,
        RubberType.IN,
        ColorType.BLACK,
        invisible = true
    );

    /**
     * The companion holds no state. Every helper reads the constants afresh through values() or
     * works only on its arguments, so calls can come in any order.
     */
    companion object {
        /**
         * Returns every visible racket in display order, with STARTER first, then grouped by
         * Rarity's own comparison order, then by constant name. NONE is removed after sorting.
         */
        fun obtainableRacketsSortedByRarity(): List<Racket> {
            // The first key is a Boolean, and false sorts before true, so only STARTER (key false)
            // comes ahead of the rest. The final key is the enum identifier, not the localized
            // display name, so the order does not change with the device language. For example,
            // AUGENBLICK comes before HUMIDITAS within COMMON.
            return values()
                .sortedWith(
                    compareBy<Racket> { it != STARTER }
                        .thenBy { it.rarity }
                        .thenBy { it.name }
                )
                .filter { !it.invisible }
        }

        /**
         * Returns a uniformly random racket of the requested rarity, excluding STARTER and
         * invisible entries.
         */
        fun randomRacket(rarity: Rarity): Racket {
            // The filter keeps declaration order, but that order does not matter, because random()
            // picks any index with equal chance.
            val rarityRackets = values().filter { it.rarity == rarity && !it.invisible && it != STARTER }
            // List.random() throws NoSuchElementException on an empty list, so callers may only
            // pass rarities that have at least one visible, non-starter constant.
            return rarityRackets.random()
        }

        /**
         * utility function that converts a racket name to a Racket
         * if the racket doesn't exist a toast is shown and null is returned
         */
        fun valueOfOrWarn(string: String, context: Context): Racket? {
            // The name must match a constant identifier exactly and is case-sensitive. "STARTER"
            // resolves, but "starter" or "Starter" falls into the catch branch.
            try {
                // Returning from inside try skips the toast entirely when the lookup succeeds.
                return valueOf(string)
            } catch (e: IllegalArgumentException) {
                // Only IllegalArgumentException, the exception Enum.valueOf throws for an unknown
                // name, is caught. The unknown string is formatted into the toast text.
                // Toast.makeText needs a thread with a Looper, so this path is meant to run on the
                // UI thread.
                Toast.makeText(
                    context,
                    context.getString(R.string.toast_racket_not_found, string),
                    Toast.LENGTH_SHORT
                ).show()
            }
            // This is reached only after the toast has been shown, so a null result always means
            // the user has already been warned.
            return null
        }

        /**
         * Sums rubiesValue over the list as given. An empty inventory scores 0, and duplicates
         * count once per occurrence. For example, [STARTER, STARTER] scores twice COMMON's
         * rubiesValue.
         */
        fun calculateInventoryScore(inventory: List<Racket>): Int {
            return inventory.sumOf { it.rarity.rubiesValue }
        }
    }

    /**
     * convert Racket to a Drawable
     * layers from background to foreground are:
     *  (wood look) | (handle) | (rubber tinted with the racket color) | (pips rendered with black or red)
     * the pips layer is only added for rubbers other than IN
     */
    fun createDrawable(context: Context): Drawable {
        // List order becomes layer order. LayerDrawable draws index 0 at the bottom, so adding
        // layers in another order would cover the wood or the rubber.
        val layers = mutableListOf<Drawable?>()
        // The wood base is tinted with the fixed wood colour and does not depend on the racket's
        // own colour.
        layers.add(getDrawableWithTint(context, R.color.wood_koto, R.drawable.ic_wood))
        // handle
        layers.add(AppCompatResources.getDrawable(context, handle.drawable))
        // rubber tinted with the racket color
        layers.add(getDrawableWithTint(context, color.colorRes, R.drawable.ic_rubber_black))
        // Racket drawables have three layers for IN rubbers and four for every other rubber type,
        // because only non-IN rubbers get the extra pips layer.
        if (rubber != RubberType.IN) {
            // Only RED rackets get red pips; every other colour falls to the black pips. For
            // example, COMMODUM (LP, RED) gets red_pips, while BAGGERSEE (LP, BLACK) and LA_LINEA
            // (LP, GREEN) both get black_pips.
            val colorRes = if (color == ColorType.RED) R.color.red_pips else R.color.black_pips
            layers.add(getDrawableWithTint(context, colorRes, R.drawable.ic_rubber_pips))
        }
        // toTypedArray keeps the list order, so the array passed to LayerDrawable has the wood
        // layer first and the pips layer, when present, last.
        return LayerDrawable(layers.toTypedArray())
    }

    /**
     * Builds a placeholder outline tinted by this racket's rarity rather than its colour. The
     * racket's handle, rubber and colour play no part in the result.
     */
    fun createEmptyDrawable(context: Context): Drawable {
        // The !! throws NullPointerException if the outline resource cannot be loaded, so a
        // missing resource fails here instead of returning a blank image.
        val drawable =
            AppCompatResources.getDrawable(context, R.drawable.ic_full_wood_outline)!!
        // mutate() gives this instance its own drawable state. Without it, the colour filter set
        // below could show up on other drawables loaded from the same resource.
        val dw = DrawableCompat.wrap(drawable).mutate()
        val defaultColor = ContextCompat.getColor(context, R.color.yellow)
        // legendary uses a static color, the others the first color of their gradient
        val color = if (rarity == Rarity.LEGENDARY) defaultColor else rarity.animation.generateGradient(0f).first()
        // SRC_ATOP paints the colour only where the outline's own pixels are drawn. This keeps the
        // outline's shape and transparency while replacing its colour.
        dw.colorFilter = BlendModeColorFilterCompat
            .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
        // invalidateSelf asks any host view to redraw, so the new filter shows even if the
        // drawable is already attached.
        dw.invalidateSelf()
        return dw
    }

    /**
     * This helper is shared by the wood, rubber and pips layers: it loads a vector or bitmap
     * resource and recolours it with a colour resource. The variable name rubber applies to every
     * caller, including the wood layer.
     */
    private fun getDrawableWithTint(
        context: Context,
        @ColorRes colorRes: Int,
        @DrawableRes drawable: Int
    ): Drawable {
        // The !! turns a failed resource load into an immediate NullPointerException for every
        // layer that goes through this helper.
        val rubber = AppCompatResources.getDrawable(context, drawable)!!
        // Many rackets load ic_rubber_black and ic_rubber_pips with different colours. mutate()
        // keeps each returned drawable's filter separate, so one racket's tint does not leak into
        // another racket's drawable built from the same resource.
        val dw = DrawableCompat.wrap(rubber).mutate()
        // The colour resource is resolved against the given context, so theme- or
        // configuration-specific colour values apply.
        val color = ContextCompat.getColor(context, colorRes)
        // The same SRC_ATOP filter as in createEmptyDrawable is used here, so each layer keeps its
        // own silhouette and only its colour changes.
        dw.colorFilter = BlendModeColorFilterCompat
            .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
        dw.invalidateSelf()
        return dw
    }

}
