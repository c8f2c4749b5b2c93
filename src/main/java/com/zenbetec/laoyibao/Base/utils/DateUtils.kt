/*
 * Small date-string helpers. They split a range at hyphens, reformat an 8-digit compact date with
 * dots, and parse a yyyy-MM-dd string into a Calendar.
 */
package com.zenbetec.laoyibao.Base.utils

import android.content.Context
import android.text.TextUtils

import com.zenbetec.laoyibao.R

import java.text.SimpleDateFormat
import java.util.Calendar

object DateUtils {

    /**
     * "a-b" gives ["a","b"]. An empty input, or one with no hyphen, gives null.
     */
    fun getValDate(valDate: String): Array<String>? =
            if (TextUtils.isEmpty(valDate) || !valDate.contains("-")) null else valDate.split("-".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

    fun getDate(date: String): String =
            if (date == "长期") {
                date
            } else {
                // Under 8 characters gives "". "12345678" becomes "1234.56.78", and anything after
                // the 8th character is dropped.
                if (TextUtils.isEmpty(date) || date.length < 8) {
                    ""
                } else {
                    val year = date.substring(0, 4)
                    val month = date.substring(4, 6)
                    val day = date.substring(6, 8)
                    year + "." + month + "." + day
                }
            }

    fun changeDate(context: Context, time: String): Calendar {
        val calendar = Calendar.getInstance()
        // Empty input or the please-choose placeholder returns the current time.
        if (TextUtils.isEmpty(time) || context.getString(R.string.please_choose) == time) return calendar
        val sdf = SimpleDateFormat("yyyy-MM-dd")
        // Throws ParseException if the text doesn't match yyyy-MM-dd.
        val date = sdf.parse(time)
        calendar.time = date

        return calendar
    }
}
