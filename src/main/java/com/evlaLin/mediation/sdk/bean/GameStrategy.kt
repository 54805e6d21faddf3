/*
 * Makes a game strategy parcelable by writing its two maps, then rate, then id, and reading them
 * back in that same order.
 */
package com.evlaLin.mediation.sdk.bean

import android.os.Parcel
import android.os.Parcelable

/**
 * 游戏策略模型类
 */
data class GameStrategy(
    val actions: MutableMap<String, Any> = mutableMapOf(),
    val conditions: MutableMap<String, Any> = mutableMapOf(),
    val rate: Int,
    val strategy_id: String
) : Parcelable {
    
    /**
     * Rebuilds a strategy from a parcel; a missing id string becomes empty.
     */
    constructor(parcel: Parcel) : this(
        actions = parcel.readMutableMapFromParcel(),
        conditions = parcel.readMutableMapFromParcel(),
        rate = parcel.readInt(),
        strategy_id = parcel.readString() ?: ""
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeMutableMapToParcel(actions)
        parcel.writeMutableMapToParcel(conditions)
        parcel.writeInt(rate)
        parcel.writeString(strategy_id)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<GameStrategy> {
        override fun createFromParcel(parcel: Parcel): GameStrategy = GameStrategy(parcel)
        override fun newArray(size: Int): Array<GameStrategy?> = arrayOfNulls(size)

        private fun Parcel.readMutableMapFromParcel(): MutableMap<String, Any> {
            val size = readInt()
            val map = mutableMapOf<String, Any>()
            for (i in 0 until size) {
                val key = readString() ?: ""
                val value = readValue(Any::class.java.classLoader)
                // Entries whose value reads back as null are dropped, so the map can come back
                // smaller.
                value?.let { map[key] = it }
            }
            return map
        }

        /**
         * The entry count goes first so the reader knows how many key-value pairs follow; each
         * value goes through writeValue, so it must be a type Parcel can write.
         */
        private fun Parcel.writeMutableMapToParcel(map: MutableMap<String, Any>) {
            writeInt(map.size)
            map.forEach { (key, value) ->
                writeString(key)
                writeValue(value)
            }
        }
    }
}
