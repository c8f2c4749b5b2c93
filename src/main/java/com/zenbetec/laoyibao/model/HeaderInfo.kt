/*
 * Holds response header fields: version, type, msb and lsb longs, and isPress.
 */
package com.zenbetec.laoyibao.model

class HeaderInfo(
    val ver: Int,
    val type: Int,
    val msb: Long,
    val lsb: Long,
    val isPress: Boolean
)
