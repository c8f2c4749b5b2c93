/*
 * Holds 0, the errorCode value HeadInput.isSuccess treats as success.
 */
package com.zenbetec.laoyibao.network

object ResponseCode {

    val SUCCESS = 0

}
