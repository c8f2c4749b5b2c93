/*
 * One-method callback; implementers react when onPositive is invoked.
 */
package com.zenbetec.laoyibao.module.impl

interface SingleButtonCallBack {
    fun onPositive()
}
