/*
 * Declares the Retrofit service for the backend. Every call except downloadFile is a POST whose
 * relative path is the endpoint name and whose body is a single String. When Retrofit is built
 * with CustomGsonConverterFactory, that String is stringified and encrypted on the way out.
 * Replies are decrypted and parsed into ReponseInfo wrapping the typed payload. These calls return
 * RxJava Observables, so no request is sent until something subscribes.
 */
package com.zenbetec.laoyibao.network

import com.zenbetec.laoyibao.model.CompanyListInfo
import com.zenbetec.laoyibao.model.GroupListInfo
import com.zenbetec.laoyibao.model.LoginInfo
import com.zenbetec.laoyibao.model.ProgramInfo
import com.zenbetec.laoyibao.model.ReponseInfo
import com.zenbetec.laoyibao.model.ResultCode
import com.zenbetec.laoyibao.model.UserInfo
import com.zenbetec.laoyibao.model.VersionInfo
import com.zenbetec.laoyibao.model.WorkDetailInfo
import com.zenbetec.laoyibao.model.WorkerConfigInfo
import com.zenbetec.laoyibao.model.WorkerListInfo

import io.reactivex.Observable

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * 接口管理类
 */
interface APIFunction {

    /**
     * Streaming keeps Retrofit from buffering the whole body in memory. The URL passed at call
     * time is resolved against the base URL, so an absolute address bypasses it. A Call is
     * returned instead of an Observable, so the caller executes it and reads the byte stream
     * itself.
     */
    @Streaming
    @GET
    fun downloadFile(@Url fileUrl: String): Call<ResponseBody>

    @POST("loginAppReq")
    fun loginAppReq(@Body info: String): Observable<ReponseInfo<LoginInfo>>

    @POST("getVersionInfoReq")
    fun getVersionInfoReq(@Body info: String): Observable<ReponseInfo<VersionInfo>>

    @POST("getProjectInfoReq")
    fun getProjectInfoReq(@Body info: String): Observable<ReponseInfo<ProgramInfo>>

    @POST("getCompanyInfoListReq")
    fun getCompanyInfoListReq(@Body info: String): Observable<ReponseInfo<CompanyListInfo>>

    @POST("getGroupInfoListReq")
    fun getGroupInfoListReq(@Body info: String): Observable<ReponseInfo<GroupListInfo>>

    @POST("getWorkerInfoListByGroupReq")
    fun getWorkerInfoListByGroupReq(@Body info: String): Observable<ReponseInfo<WorkerListInfo>>

    @POST("getWorkerInfoListReq")
    fun getWorkerInfoListReq(@Body info: String): Observable<ReponseInfo<WorkerListInfo>>

    @POST("getWorkerDetailInfoReq")
    fun getWorkerDetailInfoReq(@Body info: String): Observable<ReponseInfo<WorkDetailInfo>>

    @POST("getSearchResultListReq")
    fun getSearchResultListReq(@Body info: String): Observable<ReponseInfo<WorkerListInfo>>

    @POST("saveWorkerInfoReq")
    fun saveWorkerInfoReq(@Body info: String): Observable<ReponseInfo<ResultCode>>

    @POST("getPersonalInfoReq")
    fun getPersonalInfoReq(@Body info: String): Observable<ReponseInfo<UserInfo>>

    @POST("sendPhoneMsgReq")
    fun sendPhoneMsgReq(@Body info: String): Observable<ReponseInfo<ResultCode>>

    @POST("modifyPasswordReq")
    fun modifyPasswordReq(@Body info: String): Observable<ReponseInfo<ResultCode>>

    /**
     * Unlike the other endpoints, the reply is parsed directly as ResultCode with no ReponseInfo
     * wrapper, so the decoded JSON must carry those fields at top level.
     */
    @POST("logoutAppReq")
    fun logoutAppReq(@Body info: String): Observable<ResultCode>

    @POST("getAddWorkerConfigReq")
    fun getAddWorkerConfigReq(@Body info: String): Observable<ReponseInfo<WorkerConfigInfo>>

    @POST("modifyWorkerInfoReq")
    fun modifyWorkerInfoReq(@Body info: String): Observable<ReponseInfo<ResultCode>>

    @POST("modifyFaceInfoReq")
    fun modifyFaceInfoReq(@Body info: String): Observable<ReponseInfo<ResultCode>>

    @POST("addPersonnelPermissionsReq")
    fun addPersonnelPermissionsReq(@Body info: String): Observable<ReponseInfo<ResultCode>>
}
