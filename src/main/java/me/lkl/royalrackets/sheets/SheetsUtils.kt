package me.lkl.royalrackets.sheets

import android.view.View
import android.view.ViewGroup
import com.maxkeppeler.sheets.input.type.InputCustom

class SheetsUtils {

    companion object {

        // Clears the padding of the view's parent once the view is attached.
        fun fixParentPadding(view: View) {
            view.post {
                // The parent must be a non-null ViewGroup, or the cast throws inside the posted
                // runnable.
                view.parent.let {
                    (it as ViewGroup).setPadding(0, 0, 0, 0)
                }
            }
        }

        fun customView(v: View, full: Boolean): InputCustom {
            return InputCustom {
                fullView(full)
                view(v)
            }
        }

    }


}
