/*
 * Holds one page of a worker-list response: error fields, paging counters such as pageNo,
 * pageSize, totalPage and dataTotal, and that page's workers as WorkerInfo entries.
 */
package com.zenbetec.laoyibao.model

class WorkerListInfo (
        val errorCode:Int,
        val errorMessage:String,
        val totalPage:Int,
        val pageSize:Int,
        val pageNo:Int,
        val dataTotal:Int,
        val dataState:Int,
        val agreementNumber: Long,
        val workerInfoList:List<WorkerInfo>
){
    class WorkerInfo(
            val workerId:String,  //工人Id
            val name:String,     // 工人名称
            val greementStatus:Int, // 劳务合同状态 0,未签   1,已签
            val groupName:String // 所属小组
    )

}
