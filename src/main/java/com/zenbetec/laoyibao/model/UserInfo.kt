/*
 * Holds a person's profile with the error code and message that came with it, and is Parcelable so
 * Android can pass it between components; headIconLinkAddress is a var and, like roleName, may be
 * null.
 */
package com.zenbetec.laoyibao.model

import android.os.Parcel
import android.os.Parcelable

/**
 * 个人基本信息
 */
class UserInfo(
    val errorCode: Int,
    val errorMessage: String,
    val name: String,//姓名
    val phoneNumber: String,
    var headIconLinkAddress: String?,
    val roleName: String?
):
    Parcelable {
    /**
     * Reads errorCode as an int, then five strings, exactly in writeToParcel's order; any mismatch
     * shifts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(errorCode)
        parcel.writeString(errorMessage)
        parcel.writeString(name)
        parcel.writeString(phoneNumber)
        parcel.writeString(headIconLinkAddress)
        parcel.writeString(roleName)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<UserInfo> {
        override fun createFromParcel(parcel: Parcel): UserInfo {
            return UserInfo(parcel)
        }

        override fun newArray(size: Int): Array<UserInfo?> {
            return arrayOfNulls(size)
        }
    }


}
