/*
 * Flips a view out around its vertical axis, from flat at 0 degrees to edge-on at 90, where it can
 * no longer be seen.
 */
package me.lkl.royalrackets.animation.animator

import android.animation.ObjectAnimator
import android.view.View

import com.daimajia.androidanimations.library.BaseViewAnimator

class FlipOutYAnimator : BaseViewAnimator() {
    public override fun prepare(target: View) {
        getAnimatorAgent().playTogether(
            ObjectAnimator.ofFloat(target, "rotationY", 0f, 90f)
        )
    }
}
