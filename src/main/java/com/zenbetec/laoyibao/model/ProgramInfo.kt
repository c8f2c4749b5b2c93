/*
 * Holds error code and message plus managers, group name and worker type fields.
 */
package com.zenbetec.laoyibao.model

class ProgramInfo(
    val errorCode: Int,
    val errorMessage: String,
    val generalMng: String,
    val subMng: String,
    val groupName: String,
    val workerType: Int,
    val typeOfWork: String
)
