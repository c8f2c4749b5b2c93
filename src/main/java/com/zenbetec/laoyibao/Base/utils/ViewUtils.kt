package com.zenbetec.laoyibao.Base.utils

import android.app.Activity
import android.text.method.HideReturnsTransformationMethod
import android.text.method.PasswordTransformationMethod
import android.widget.EditText

object ViewUtils {
    /** Shows ([show] true) or hides the typed password, the cursor kept at the end of the field. */
    fun changeStatus(editText: EditText, show: Boolean, @Suppress("UNUSED_PARAMETER") text: String?) {
        editText.transformationMethod = if (show) HideReturnsTransformationMethod.getInstance() else PasswordTransformationMethod.getInstance()
        editText.setSelection(editText.length())
    }

    /** Dims the screen behind a popup. */
    fun lightUp(activity: Activity) = setAlpha(activity, 0.5f)

    /** Restores the screen once the popup is gone. */
    fun lightOff(activity: Activity) = setAlpha(activity, 1f)

    private fun setAlpha(activity: Activity, alpha: Float) {
        val params = activity.window.attributes
        params.alpha = alpha
        activity.window.attributes = params
    }
}
