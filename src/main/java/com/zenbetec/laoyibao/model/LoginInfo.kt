/*
 * Holds a login result: error code and message, project and user names.
 */
package com.zenbetec.laoyibao.model

class LoginInfo(
    val errorCode: Int,
    val errorMessage: String,
    val projectName: String,
    val username: String,
    val projectId: Int,
    val workerName: String

)
