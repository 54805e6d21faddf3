/*
 * Pairs an integer code and a message with a nullable list of AdStrategyConfig entries so the
 * whole set can travel through a Parcel. The list is written with writeTypedList and rebuilt with
 * AdStrategyConfig.CREATOR, so each entry goes through that class's own parcel code.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

data class AdStrategyConfigList(
    val code:Int,
    val message:String,
    val data:List<AdStrategyConfig>?
):Parcelable{
    // A missing message in the parcel falls back to an empty string
    constructor(parcel: Parcel) : this(
        parcel.readInt(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(AdStrategyConfig.CREATOR)
    )

    /**
     * The order is int, string, then typed list, matching the Parcel constructor, so both must
     * change together.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
        parcel.writeTypedList(data)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        // The code seeds the hash directly, so code 1 with null data gives 31 * (31 + message
        // hash).
        var result = code
        result = 31 * result + message.hashCode()
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdStrategyConfigList) return false
        return code == other.code && message == other.message && data == other.data
    }

    companion object CREATOR : Parcelable.Creator<AdStrategyConfigList> {
        override fun createFromParcel(parcel: Parcel): AdStrategyConfigList {
            return AdStrategyConfigList(parcel)
        }

        override fun newArray(size: Int): Array<AdStrategyConfigList?> {
            return arrayOfNulls(size)
        }
    }
}
