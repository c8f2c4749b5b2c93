/*
 * Collects shared string keys in one object, so code that stores a value and code that reads it
 * use the same spelling.
 */
package com.zenbetec.laoyibao.common

object BundleKeys {
    val COMPANY_NAME = "company_name"
    val INFO = "info"
    val NAME = "name"

    val GRAPE_ID = "grape_id"
    val PROJECT_ID = "project_id"

    val COMPANY_ID = "company_id"
    val WORKER_ID = "worker_Id"
    val IMAGE_URL = "image_url"
    val STATE = "state"
    val TYPE = "type"
    val INFO_LIST = "info_list"
    val URL = "url"
}
