/*
 * One-method callback; implementers handle the onPositive action.
 */
package com.zenbetec.laoyibao.module.impl

interface NegativeButtonCallBack {
    fun onPositive()
}
