package com.zenbetec.laoyibao.model

/**
 * Response status and one worker's details arrive together in this flat class. Every field is a
 * non-null type, so absent text needs an empty string rather than null.
 */
class WorkDetailInfo (
        val errorCode:Int,
        val errorMessage:String,

        val userName:String, // 员工账号
        val workerName:String,
        val sex:Int, //1：男 2：女
        val phoneNumber:String, //电话号码
        val nation:String,//民族
        val birth:String, // 出生日期
        val age:Int,//年龄
        val idcard:String, // 身份证号
        val cardAddress:String,//身份证地址
        val issueUnit:String,//签发机关

        val frontFaceImgLinkAddress:String,// 身份证正面照片地址
        val backFaceImgLinkAddress:String,// 身份证反面照片地址
        val avatarUrl:String,//头像地址
        val address:String,       // 户籍省市县地址
        val companyName:String,  // 公司名称
        val workerStatus:Int,    // 员工状态，0 未在职,1 在职
        val teamName:String,     // 所属小组
        val workerType:String,   // 工种
        val important:Int,       // 重要人员
        val openBank:String,     // 开户行
        val account:String,      // 开户帐号
        val arrivalDate:String,  // 进场时间
        val relativeName:String, // 工友姓名
        val emergencyNumber:String, // 工友电话
        val photoUrl:String,   // 头像信息
        val cardno:String,
        val userType:String
)
