/*
 * Lists the server calls. Each entry pairs the name string returned by getRequestUrl with a
 * request code, which HeadInput sends as the header's mcd, and a response code. In every entry the
 * response code is the request code plus 100000, e.g. 101101 and 201101. Entries are not in code
 * order, so ordinal values do not follow the codes.
 */
package com.zenbetec.laoyibao.network

enum class REQUEST_URL private constructor(private val req: String, val requestCode: Int, val responseCode: Int) {

    LOGIN_APP_REQ("loginAppReq", 101101, 201101),//登录

    GET_ADD_WORKER_CONFIG_REQ("getAddWorkerConfigReq", 101103, 201103),//获取添加工人的配置信息。

    MODIFY_WORKER_INFO_REQ("modifyWorkerInfoReq", 101107, 201107),//修改工人信息


    GET_COMPANY_INFO_LIST_REQ("getCompanyInfoListReq", 101109, 201109),

    //获取公司的配置信息。

    SAVE_WORKER_INFO_REQ("saveWorkerInfoReq", 101105, 201105),//设置工人的信息（基本资料）。


    GET_PERSONAL_INFO_REQ("getPersonalInfoReq", 101106, 201106),//获取登录者的信息。


    GET_VERSION_INFO_REQ("getVersionInfoReq", 101115, 201115),// 版本信息

    MODIFY_FACE_INFO_REQ("modifyFaceInfoReq", 101117, 201117),//客户端将从前置摄像头采集的面部图片转换为Base64发送到服务器

    MODIFY_PASSWORD_REQ("modifyPasswordReq", 101118, 201118),//修改个人密码

    ADD_PERSONNEL_PERMISSIONS_REQ("addPersonnelPermissionsReq", 101119, 201119),//获取添加人员权限列。


    GET_PROJECT_INFO_REQ("getProjectInfoReq", 101108, 201108),

    //获取项目的信息

    GET_WORKER_INFO_LIST_REQ("getWorkerInfoListReq", 101110, 201110), //获取工人信息列表

    GET_GROUP_INFO_LIST_REQ("getGroupInfoListReq", 101113, 201113),//获取班组信息列表

    GET_SEARCH_RESULT_LIST_REQ("getSearchResultListReq", 101112, 201112),

    //获取搜索结果列表。

    GET_WORKER_INFO_LIST_BY_GROUP_REQ("getWorkerInfoListByGroupReq", 101114, 201114),

    // 获取班组下的人员信息。

    GET_WORKER_DETAIL_INFO_REQ("getWorkerDetailInfoReq", 101111, 201111),

    // 获取班组下的工人详细信息。


    LOG_OUT_APP_REQ("logoutAppReq", 101116, 201116),//退出登录

    /**
     * The semicolon ends the constant list so members can follow.
     */
    SEND_PHONE_MSG_REQ("sendPhoneMsgReq", 101102, 201102);//手机短信验证

    fun getRequestUrl(): String {
        return req
    }
}
