/*
 * Runtime exception carrying a message and an optional numeric code that defaults to 0.
 */
package com.zenbetec.laoyibao.network

class ApiException : RuntimeException {

    var code: Int = 0

    constructor(message: String) : super(message)

    constructor(code: Int, message: String) : super(message) {
        this.code = code
    }

}
