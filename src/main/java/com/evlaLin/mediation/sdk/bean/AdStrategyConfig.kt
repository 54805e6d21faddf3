/*
 * Carries one scene's ad strategy settings across Android Parcel boundaries. writeToParcel emits
 * the country list, scene name, strategy list and user type, and the Parcel constructor reads them
 * back in the same order through CREATOR. Equality and hashing cover all four fields, and null
 * lists count as 0 in the hash.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

data class AdStrategyConfig(
    val country:List<String>?,
    val scene_name:String,
    val strategy:List<Strategy>?,
    val user_type:String
): Parcelable {
    // Missing strings in the parcel fall back to empty values
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList(),
        parcel.readString() ?: "",
        parcel.createTypedArrayList(Strategy.CREATOR),
        parcel.readString() ?: ""
    )

    /**
     * The order of these writes must match the reads in the Parcel constructor, because a Parcel
     * is read sequentially and swapping two writes would misassign values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(country)
        parcel.writeString(scene_name)
        parcel.writeTypedList(strategy)
        parcel.writeString(user_type)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun hashCode(): Int {
        // A null country list seeds the hash with 0, and each later field is folded in as 31 *
        // result + its hash.
        var result = country?.hashCode() ?: 0
        result = 31 * result + scene_name.hashCode()
        result = 31 * result + (strategy?.hashCode() ?: 0)
        result = 31 * result + user_type.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdStrategyConfig) return false
        return country == other.country && scene_name == other.scene_name && strategy == other.strategy && user_type == other.user_type
    }

    companion object CREATOR : Parcelable.Creator<AdStrategyConfig> {
        override fun createFromParcel(parcel: Parcel): AdStrategyConfig {
            return AdStrategyConfig(parcel)
        }

        override fun newArray(size: Int): Array<AdStrategyConfig?> {
            return arrayOfNulls(size)
        }
    }
}
