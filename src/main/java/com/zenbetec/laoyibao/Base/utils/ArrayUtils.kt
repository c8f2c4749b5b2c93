/*
 * Joins byte arrays into a new array. A null side yields a copy of the other side, and two nulls
 * yield null.
 */
package com.zenbetec.laoyibao.Base.utils

object ArrayUtils {
    fun addAll(array1: ByteArray?, array2: ByteArray?): ByteArray? {
        if (array1 == null) {
            return clone(array2)
        } else if (array2 == null) {
            return clone(array1)
        }
        // Sizes 3 and 5 give 8 bytes: array1 first, then array2.
        val joinedArray = ByteArray(array1.size + array2.size)
        System.arraycopy(array1, 0, joinedArray, 0, array1.size)
        System.arraycopy(array2, 0, joinedArray, array1.size, array2.size)
        return joinedArray
    }

    fun clone(array: ByteArray?): ByteArray? =
            array?.clone()

}
