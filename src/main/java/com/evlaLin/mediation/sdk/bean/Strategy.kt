/*
 * Carries one strategy record (a condition map, a status, a rate and an id) and lets it travel
 * through an Android Parcel. writeToParcel and the Parcel constructor must use the same field
 * order: the map, then two ints, then the string. The companion CREATOR rebuilds instances through
 * that constructor. The map is sent as a count followed by key/value pairs.
 */
package com.evlaLin.mediation.sdk.bean

import StringDecoder.StringDecryptor
import android.os.Parcel
import android.os.Parcelable

data class Strategy(
    val ad_cond: MutableMap<String, Any> = mutableMapOf(),
    val ad_status: Int,
    val rate: Int,
    val strategy_id: String
) : Parcelable {
    /**
     * Reads the fields in the order writeToParcel writes them, and a null id becomes an empty
     * string.
     */
    constructor(parcel: Parcel) : this(
        parcel.readMutableMapFromParcel(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Any change to this order needs the same change in the Parcel constructor, or later reads
        // land on the wrong fields.
        parcel.writeMutableMapToParcel(ad_cond)
        parcel.writeInt(ad_status)
        parcel.writeInt(rate)
        parcel.writeString(strategy_id)
    }

    override fun describeContents(): Int = 0

    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(StringDecryptor.decrypt("", "")).append(this.ad_cond)
        sb.append(StringDecryptor.decrypt("", "")).append(this.ad_status)
        sb.append(StringDecryptor.decrypt("", "")).append(this.rate)
        sb.append(StringDecryptor.decrypt("", "")).append(this.strategy_id)
        sb.append(')')
        return sb.toString()
    }

    override fun hashCode(): Int {
        // The hash is built from all four fields in declaration order, matching equals, so equal
        // strategies hash alike.
        var result = ad_cond.hashCode()
        result = result * 31 + ad_status.hashCode()
        result = result * 31 + rate.hashCode()
        result = result * 31 + strategy_id.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Strategy) return false

        if (ad_cond != other.ad_cond) return false
        if (ad_status != other.ad_status) return false
        if (rate != other.rate) return false
        if (strategy_id != other.strategy_id) return false

        return true
    }

    companion object CREATOR : Parcelable.Creator<Strategy> {
        // Entries with a null value are skipped when reading
        private fun Parcel.readMutableMapFromParcel(): MutableMap<String, Any> {
            // The size is the entry count written first by writeMutableMapToParcel, and a count of
            // 0 yields an empty map.
            val size = readInt()
            val map = mutableMapOf<String, Any>()
            for (i in 0 until size) {
                // A null key is read as an empty string, and a repeated key keeps the later value.
                val key = readString() ?: ""
                // The value is restored from the type tag that writeValue stored, using the class
                // loader of Any.
                val value = readValue(Any::class.java.classLoader)
                if (value!=null){
                    map[key] = value
                }
            }
            return map
        }

        private fun Parcel.writeMutableMapToParcel(map: MutableMap<String, Any>) {
            // The count goes first so the reader knows how many key/value pairs follow.
            writeInt(map.size)
            for ((key, value) in map) {
                writeString(key)
                // writeValue records each value's type so readValue can rebuild it, which limits
                // map values to types a Parcel can write.
                writeValue(value)
            }
        }

        override fun createFromParcel(parcel: Parcel): Strategy {
            return Strategy(parcel)
        }

        override fun newArray(size: Int): Array<Strategy?> {
            // Every slot starts null, for the caller to fill with created instances.
            return arrayOfNulls(size)
        }
    }
}
