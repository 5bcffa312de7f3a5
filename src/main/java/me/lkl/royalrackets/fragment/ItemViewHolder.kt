/*
 * Binds one racket to a grid cell and handles its taps. initializeView must run first: it sets
 * item, which canEquip, showSpecialDescription and the click handlers read. It also picks full or
 * faded styling and click behaviour by ownership, then passes the image to initiateAnimation for
 * its rarity background. Owned rackets open an option sheet that can save the selected racket
 * through the activity's property manager; unowned ones show a sheet with a scrambled version of
 * the feature text. The animator field outlives each bind, so a recycled holder cancels its
 * previous loop before starting another.
 */
package me.lkl.royalrackets.fragment

import android.animation.ValueAnimator
import android.graphics.Bitmap
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView

import com.daimajia.androidanimations.library.Techniques
import com.daimajia.androidanimations.library.YoYo
import com.maxkeppeler.sheets.info.InfoSheet
import com.maxkeppeler.sheets.lottie.LottieAnimation
import com.maxkeppeler.sheets.lottie.withCoverLottieAnimation
import com.maxkeppeler.sheets.option.Info
import com.maxkeppeler.sheets.option.Option
import com.maxkeppeler.sheets.option.OptionSheet

import java.lang.ref.WeakReference

import me.lkl.royalrackets.MainActivity
import me.lkl.royalrackets.R
import me.lkl.royalrackets.animation.animator.FlipInYAnimator
import me.lkl.royalrackets.animation.animator.FlipOutYAnimator
import me.lkl.royalrackets.item.Racket
import me.lkl.royalrackets.properties.PropertyManager
import me.lkl.royalrackets.utils.FPUtils

class ItemViewHolder(itemView: View, val activity: MainActivity) :
    RecyclerView.ViewHolder(itemView) {

    private val pm = activity.propertyManager
    lateinit var item: Racket
    /**
     * Assigned only for rarities whose animation is changing, so every use must first check
     * ::animator.isInitialized.
     */
    lateinit var animator: ValueAnimator

    /**
     * The item must be in the inventory, and the starter racket may be equipped only when it is
     * the sole owned racket; with two rackets owned, the starter is not equippable.
     */
    private fun canEquip() = pm.getInventory().let { it.contains(item) && (item != Racket.STARTER || it.size == 1) }

    fun initializeView(item: Racket, isInInventory: Boolean) {
        this.item = item

        val imageView = itemView.findViewById<ImageView>(R.id.item_image)
        val nameView = itemView.findViewById<TextView>(R.id.item_name)
        val context = itemView.context

        nameView.setText(item.nameRes)

        if (isInInventory) {
            imageView.setImageDrawable(item.createDrawable(context))
            imageView.alpha = 1f
            nameView.alpha = 1f

            itemView.setOnClickListener {
                rotateAnimation()

                OptionSheet().show(itemView.context) {
                    title(item.nameRes)
                    withInfo(Info(context.getString(
                        R.string.info_racket_details,
                        item.rarity.rubiesValue,
                        itemView.context.getString(item.rarity.stringRes)
                    )))
                    preventIconTint(true)
                    with(Option(R.drawable.baseline_info_24, R.string.item_feature_info))
                    // The equip option is added only when canEquip() holds, and it is disabled
                    // when the saved selection already equals this racket's name.
                    if(canEquip())
                        with(Option(R.drawable.baseline_check_24, R.string.item_equip).disabled(pm[PropertyManager.P_SELECTED_RACKET] == item.name))

                    // The index follows insertion order: 0 is the info option and 1 is equip,
                    // which can only be chosen when that option was added.
                    onPositive { index, _ ->
                        when(index) {
                            0 -> showSpecialDescription()
                            1 -> pm.save(PropertyManager.P_SELECTED_RACKET, item.name)
                        }
                    }
                }
            }

            itemView.setOnLongClickListener {
                showSpecialDescription()
                true
            }

        } else {
            imageView.setImageDrawable(item.createEmptyDrawable(context))
            nameView.alpha = .5f

            itemView.setOnClickListener {
                // When checkRacketKing() returns true for the king racket, the handler ends and no
                // sheet is shown.
                if(item == Racket.RACKET_KING && activity.checkRacketKing())
                    return@setOnClickListener

                InfoSheet().show(itemView.context) {
                    title(item.nameRes)
                    val text = context.getString(R.string.item_not_owned, getSecretFeatureString(context.getString(item.featureRes)))
                    content(text)
                    displayNegativeButton(false)
                }
            }

            // Returning false leaves the long press unconsumed for items not in the inventory.
            itemView.setOnLongClickListener { false }
        }

        initiateAnimation(item, imageView, isInInventory)
    }

    fun getAsBitmap(): Bitmap {
        val utils = FPUtils()
        val view = itemView.findViewById<View>(R.id.item_image)
        return utils.getScreenShot(view)
    }

    /**
     * Turns the feature text into pseudo-words, so unowned rackets hint at their feature without
     * revealing it. Because the replacements are chained, their order changes the result.
     */
    private fun getSecretFeatureString(string: String): String {
        var ret = string
            .replace("ä", "amp")
            .replace("ö", "orl")
            .replace("ü", "ups")
        // An original o becomes a, then e; an e becomes o; an a becomes e. For example, "Rot"
        // becomes "Ret" here.
        ret = ret
            .replace("o", "a")
            .replace("i", "y")
            .replace("e", "o")
            .replace("a", "e")
        ret = ret
            .replace("sch", "sih")
            .replace("ch", "gl")
            .replace("ß", "ss")
        // Strips punctuation, so each word's last letter is the one the suffix table sees.
        ret = ret.replace(Regex("[,.!?()\\[\\]]"), "")
        // Each word of two or more letters has its last letter swapped for a suffix, so "Ret" ends
        // in 't' and becomes "Retus". Single letters pass through unchanged.
        ret = ret.split(" ").joinToString(" ") { word ->
            if(word.length < 2) word
            else word.substring(0, word.length - 1) +
            when (word.last()) {
                'n' -> "nus"
                'k' -> "kus"
                'r' -> "rem"
                'h' -> "hus"
                'l' -> "lus"
                's' -> "san"
                '.' -> "is"
                'd' -> "dores"
                'm' -> "mus"
                't' -> "tus"
                'g' -> "gen"
                'f' -> "fes"
                'e' -> "erata"
                else -> word.last()
            }
        }

        return "$ret!"
    }

    fun showSpecialDescription() {
        InfoSheet().show(itemView.context) {
            title(item.nameRes)
            withCoverLottieAnimation(LottieAnimation { setupAnimation { setAnimation(R.raw.sparkle) } })
            content(item.featureRes)
            displayNegativeButton(false)
        }
    }

    fun rotateAnimation() {
        // With no sfxPlayer the sound is skipped, but the animation still plays.
        activity.sfxPlayer?.playSound("click")

        val imageView = itemView.findViewById<ImageView>(R.id.item_image)
        val nameView = itemView.findViewById<TextView>(R.id.item_name)

        YoYo.with(Techniques.Pulse)
            .duration(300)
            .playOn(nameView)

        // The flip-in starts from the flip-out's end callback, so the image turns away and back
        // over about one second in total.
        YoYo.with(FlipOutYAnimator())
            .duration(500)
            .onEnd {
                YoYo.with(FlipInYAnimator())
                    .duration(500)
                    .playOn(imageView)
            }
            .playOn(imageView)
    }

    private fun initiateAnimation(item: Racket, imageView: ImageView, isInInventory: Boolean) {
        val context = itemView.context
        val rarity = item.rarity
        // mutate() gives this holder its own drawable, so changing colours does not alter other
        // views loaded from the same resource.
        val background = ResourcesCompat.getDrawable(context.resources, if(isInInventory) R.drawable.gradient_circle else R.drawable.dotted_circle, context.theme)?.mutate() as GradientDrawable
        imageView.background = background

        // A recycled holder may still run a loop from its previous racket, so it is stopped before
        // any early return.
        if (::animator.isInitialized)
            animator.cancel()

        if(!isInInventory)
            return

        background.colors = rarity.animation.generateGradient(0f)
        // Changing rarities use a sweep gradient, which the animator then recolours. Static
        // rarities keep one linear gradient generated at fraction 0.
        background.gradientType = if(rarity.animation.changing) GradientDrawable.SWEEP_GRADIENT else GradientDrawable.LINEAR_GRADIENT
        background.invalidateSelf()

        if(!rarity.animation.changing)
            return

        // The fraction runs from 0 to 1 every 3000 ms and restarts forever, so generateGradient
        // gets a steadily advancing value, such as 0.5 at 1500 ms.
        animator = ValueAnimator.ofFloat(0f, 1f).apply {
            duration = 3000
            repeatCount = ValueAnimator.INFINITE
            repeatMode = ValueAnimator.RESTART
            interpolator = LinearInterpolator()

            // Weak reference so a recycled or detached view does not keep the animation alive
            val weakRef = WeakReference(imageView)

            addUpdateListener { animator ->
                val imageView = weakRef.get()
                if (imageView != null) {
                    // The background is read again on every frame, so the colours go to whatever
                    // drawable the view currently holds.
                    val background = imageView.background as GradientDrawable
                    background.colors = rarity.animation.generateGradient(animator.animatedFraction)
                } else {
                    animator.cancel()
                }
            }

            start()
        }
    }
}
