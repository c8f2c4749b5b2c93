/*
 * Shows a short toast, taking either a string resource id or the text itself.
 */
package com.zenbetec.laoyibao.Base.utils

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showShort(act: Context, stringId: Int) {
        Toast.makeText(act, stringId, Toast.LENGTH_SHORT).show()
    }

    fun showShort(act: Context, msg: CharSequence?) {
        Toast.makeText(act, msg, Toast.LENGTH_SHORT).show()
    }
}
