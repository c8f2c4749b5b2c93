/*
 * Holds a worker-configuration response: an error code and message, a list of units that each
 * carry their own groups, and a flat list of all groups. UnitInfo is Parcelable, so a unit and its
 * group list can be written to a Parcel and rebuilt from it.
 */
package com.zenbetec.laoyibao.model

import android.os.Parcel
import android.os.Parcelable

class WorkerConfigInfo(
        val errorCode:Int,
        val errorMessage:String,
        val unitInfoList:List<UnitInfo>, // 部分单位全部班组列表
        val groupList: List<GroupListInfo.GroupInfo> // 全部人员班组



) {
    class UnitInfo(
            val unitId: String,//部门ID
            val unitName: String,//部门名称
            val groupList: List<GroupListInfo.GroupInfo>
    ): Parcelable {
        /**
         * Rebuilds a unit by reading in the exact order writeToParcel writes: unitId, unitName,
         * then the typed group list. Changing either order would misread the fields.
         */
        constructor(parcel: Parcel) : this(
                parcel.readString(),
                parcel.readString()
                ,
                parcel.createTypedArrayList(GroupListInfo.GroupInfo)
        ) {
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeString(unitId)
            parcel.writeString(unitName)
            parcel.writeTypedList(groupList)
        }

        override fun describeContents(): Int {
            return 0
        }

        companion object CREATOR : Parcelable.Creator<UnitInfo> {
            override fun createFromParcel(parcel: Parcel): UnitInfo {
                return UnitInfo(parcel)
            }

            override fun newArray(size: Int): Array<UnitInfo?> {
                return arrayOfNulls(size)
            }
        }

    }
}
