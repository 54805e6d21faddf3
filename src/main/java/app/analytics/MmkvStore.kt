/*
 * Keeps small values in MMKV behind static getters and setters, where every read falls back to its
 * default and every write is dropped while mmkv is null. getDailyTimes adds a per-day counter
 * record, stored as Gson JSON under dailyDataKey, and resets that record when its date differs
 * from today's. The two keys are built by StringDecryptor during object initialization, which runs
 * the init blocks and property initializers in source order on first access to the object.
 */
package app.analytics

import StringDecoder.StringDecryptor
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import com.evlaLin.mediation.sdk.bean.DailyData

object MmkvStore {

    @JvmStatic
    fun getDouble(): Double {
        // Reads the fixed doubleKey, and 0.0 is returned both when the key is absent and when mmkv
        // is null. Values reach this key only through putDouble called with doubleKey itself.
        return mmkv?.decodeDouble(doubleKey, 0.0) ?: 0.0
    }

    // Counters are kept per day; a stored record from another day is replaced by an empty one.
    @JvmStatic
    fun getDailyTimes(type: String): Int {
        // Today's string is compared by plain equality with the stored date, so a record is reused
        // only while currentDateTime returns the same text.
        val today = TimeFormat.currentDateTime()
        val dailyDataJson = getString(dailyDataKey, "")
        // An empty stored string means no record. A JSON literal null also yields null from Gson,
        // and the check below handles both cases the same way.
        var dailyData: DailyData? = if (dailyDataJson.isNotEmpty()) {
            Gson().fromJson(dailyDataJson, DailyData::class.java)
        } else {
            null
        }
        // A missing or stale record is replaced by an empty one for today and written back at
        // once, so later reads on the same day find it.
        if (dailyData == null || today != dailyData.date) {
            dailyData = DailyData(
                date = today,
                timesMap = mutableMapOf()
            )
            putString(dailyDataKey, Gson().toJson(dailyData))
        }
        // A type with no entry counts as 0. For example, the first call of a new day returns 0 for
        // every type.
        val currentTimes = dailyData.timesMap.getOrDefault(type, 0)
        return currentTimes
    }

    init {
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
    }

    /**
     * Computed once, after the first init block runs, and fixed for the life of the process.
     */
    @JvmField
    val dailyDataKey = StringDecryptor.decrypt("", "")

    @JvmStatic
    fun putString(key: String, value: String?) {
        // A null value is ignored rather than removing the key, so the previously stored value
        // stays.
        if (value != null) {
            mmkv?.encode(key, value)
        }
    }

    @JvmStatic
    fun getString(key: String, defaultValue: String): String {
        // decodeString can return null, and the elvis turns both that and a null mmkv into
        // defaultValue.
        return mmkv?.decodeString(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun putInt(key: String, value: Int) {
        mmkv?.encode(key, value)
    }

    @JvmStatic
    fun getInt(key: String, defaultValue: Int): Int {
        return mmkv?.decodeInt(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun putBoolean(key: String, value: Boolean) {
        mmkv?.encode(key, value)
    }

    @JvmStatic
    fun getBoolean(key: String, defaultValue: Boolean): Boolean {
        return mmkv?.decodeBool(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun putLong(key: String, value: Long) {
        mmkv?.encode(key, value)
    }

    @JvmStatic
    fun getLong(key: String, defaultValue: Long): Long {
        return mmkv?.decodeLong(key, defaultValue) ?: defaultValue
    }

    @JvmStatic
    fun putDouble(key: String, value: Double) {
        mmkv?.encode(key, value)
    }

    // these data are saved in MMKV; while it is null nothing is stored and defaults are returned
    @JvmField
    var mmkv: MMKV? = null

    init {
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
    }

    /**
     * Initialized after the large init block, so getDouble must not be reached from any earlier
     * initializer.
     */
    @JvmField
    val doubleKey = StringDecryptor.decrypt("", "")

    init {
        StringDecryptor.decrypt("", "")
        StringDecryptor.decrypt("", "")
    }
}
