// Stand-in for Tencent MMKV (not the real library): a small typed key-value store kept in memory,
// with only the members the SDK calls.
package com.tencent.mmkv

import android.content.Context
import java.util.concurrent.ConcurrentHashMap

class MMKV private constructor() {
    /**
     * Values are kept only in this map, so nothing outlives the process. Real MMKV stores its data
     * in memory-mapped files on disk.
     */
    private val values = ConcurrentHashMap<String, Any>()

    fun encode(key: String, value: String?): Boolean {
        if (value == null) values.remove(key) else values[key] = value
        return true
    }

    fun encode(key: String, value: Int): Boolean = put(key, value)

    fun encode(key: String, value: Boolean): Boolean = put(key, value)

    fun encode(key: String, value: Long): Boolean = put(key, value)

    fun encode(key: String, value: Float): Boolean = put(key, value)

    fun encode(key: String, value: Double): Boolean = put(key, value)

    fun decodeString(key: String, defaultValue: String?): String? = values[key] as? String ?: defaultValue

    fun decodeInt(key: String, defaultValue: Int): Int = values[key] as? Int ?: defaultValue

    fun decodeBool(key: String, defaultValue: Boolean): Boolean = values[key] as? Boolean ?: defaultValue

    fun decodeLong(key: String, defaultValue: Long): Long = values[key] as? Long ?: defaultValue

    fun decodeFloat(key: String, defaultValue: Float): Float = values[key] as? Float ?: defaultValue

    fun decodeDouble(key: String, defaultValue: Double): Double = values[key] as? Double ?: defaultValue

    private fun put(key: String, value: Any): Boolean {
        values[key] = value
        return true
    }

    companion object {
        private var default: MMKV? = null

        @JvmStatic
        fun initialize(context: Context): String = context.filesDir.absolutePath

        @JvmStatic
        @Synchronized
        fun defaultMMKV(): MMKV = default ?: MMKV().also { default = it }
    }
}
