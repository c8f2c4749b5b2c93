/*
 * Holds one group's id and name as an immutable pair.
 */
package com.zenbetec.laoyibao.model

class ApprovalSelectInfo(
    val groupId: String,
    val groupName: String
)
