/*
 * Hides the soft keyboard for an activity's window, using the focused view's window token or, when
 * nothing has focus, that of a new View made for the activity.
 */
package com.zenbetec.laoyibao.Base.utils

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager

class KeyboardUtils {
    companion object {
        fun hideSoftInput(activity: Activity) {
            val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm?.hideSoftInputFromWindow((activity.currentFocus ?: View(activity)).windowToken, 0)
        }
    }
}
