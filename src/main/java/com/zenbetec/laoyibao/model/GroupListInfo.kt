/*
 * Models a result with error code, message and a list of groups, whose GroupInfo items are
 * Parcelable so Android can pass them between components.
 */
package com.zenbetec.laoyibao.model

import android.os.Parcel
import android.os.Parcelable

class GroupListInfo(
    val errorCode: Int,
    val errorMessage: String,
    val groupInfoList: List<GroupInfo>
) {
    class GroupInfo(
        val groupId: String,
        val groupName: String
    ): Parcelable {
        /**
         * Reads id, then name, the same order writeToParcel writes them; changing one order alone
         * swaps the two values.
         */
        constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString()
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(groupId)
            parcel.writeString(groupName)
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Android uses CREATOR to rebuild GroupInfo objects and arrays from a Parcel.
         */
        companion object CREATOR : Parcelable.Creator<GroupInfo> {
            override fun createFromParcel(parcel: Parcel): GroupInfo {
                return GroupInfo(parcel)
            }

            override fun newArray(size: Int): Array<GroupInfo?> {
                return arrayOfNulls(size)
            }
        }
    }
}
