/*
 * Carries only an error code and message, for results without a payload.
 */
package com.zenbetec.laoyibao.model

class ResultCode(
    val errorCode: Int,
    val errorMessage: String

)
