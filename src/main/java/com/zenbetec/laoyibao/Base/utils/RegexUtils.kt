package com.zenbetec.laoyibao.Base.utils

object RegexUtils {
    private val MOBILE_EXACT = Regex("^1[3-9]\\d{9}$")

    /** An 11-digit mainland mobile number. */
    fun isMobileExact(input: CharSequence?): Boolean = input != null && MOBILE_EXACT.matches(input)
}
