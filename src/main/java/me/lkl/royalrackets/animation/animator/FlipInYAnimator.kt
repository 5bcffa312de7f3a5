/*
 * Flips a view in around its vertical axis, starting edge-on at 90 degrees, then swinging to -15
 * and 15 degrees before it settles flat.
 */
package me.lkl.royalrackets.animation.animator

import android.animation.ObjectAnimator
import android.view.View

import com.daimajia.androidanimations.library.BaseViewAnimator

class FlipInYAnimator : BaseViewAnimator() {
    public override fun prepare(target: View) {
        getAnimatorAgent().playTogether(
            ObjectAnimator.ofFloat(target, "rotationY", 90f, -15f, 15f, 0f)
        )
    }
}
