/*
 * Describes an app version: numeric and text forms, release date, update strategy, notes and
 * download link.
 */
package com.zenbetec.laoyibao.model

class VersionInfo(
    val errorCode: Int,
    val errorMessage: String,
    val verNum: Int,
    val verDisplayName: String,
    val verNumStr: String,
    val releaseDate: String,
    val updateStrategy: Int,
    val updateContent: String,
    val downloadLink: String
)
