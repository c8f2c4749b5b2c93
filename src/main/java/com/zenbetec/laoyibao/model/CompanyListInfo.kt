/*
 * Models a result with error code and message plus a list of companies, each with leader, type and
 * worker and agreement counts.
 */
package com.zenbetec.laoyibao.model

class CompanyListInfo(
    val errorCode: Int,
    val errorMessage: String,
    val companyInfoList: List<CompanyInfo>
) {
    class CompanyInfo(
        val companyId: String,
        val companyName: String,
        val companyType: Int,
        val leaderName: String,
        val  totalNumber: Int,
        val onJobNumber: Int,
        val offJobNumber: Int,
        val effectiveAgreementNumber: Int
    )
}
