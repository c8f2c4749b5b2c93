package com.zenbetec.laoyibao.Base.utils

import java.util.Calendar

object CalendarUtil {
    /** Today as [year, month (0-based, as Calendar.set takes it), day of month]. */
    fun getCurrentDate(): IntArray {
        val calendar = Calendar.getInstance()
        return intArrayOf(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
    }
}
