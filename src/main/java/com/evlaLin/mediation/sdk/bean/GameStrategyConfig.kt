package com.evlaLin.mediation.sdk.bean

import strings.StringDecryptor
import android.os.Parcel
import android.os.Parcelable

/**
 * 游戏策略配置数据类。
 * 实现 Parcelable 接口。
 * @property channels 渠道列表
 * @property country 国家列表
 * @property scene_name 场景名称
 * @property strategy 策略列表
 * @property user_type 用户类型
 */
data class GameStrategyConfig(
    val channels: List<String>,
    val country: List<String>,
    val scene_name: String,
    val strategy: List<GameStrategy>,
    val user_type: String
) : Parcelable {
    /**
     * 从 Parcel 中恢复对象的构造函数。
     * @param parcel 包含对象数据的 Parcel
     */
    constructor(parcel: Parcel) : this(
        parcel.createStringArrayList() ?: emptyList(), // 恢复 channels，若为空则返回空列表
        parcel.createStringArrayList() ?: emptyList(), // 恢复 country，若为空则返回空列表
        parcel.readString() ?: "", // 恢复 scene_name，若为空则返回空字符串
        parcel.createTypedArrayList(GameStrategy.CREATOR) ?: emptyList(), // 恢复 strategy，若为空则返回空列表
        parcel.readString() ?: "" // 恢复 user_type，若为空则返回空字符串
    )

    /**
     * 将对象写入 Parcel。
     * @param parcel 目标 Parcel
     * @param flags 额外的标志位
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeStringList(channels) // 写入 channels
        parcel.writeStringList(country) // 写入 country
        parcel.writeString(scene_name) // 写入 scene_name
        parcel.writeTypedList(strategy) // 写入 strategy
        parcel.writeString(user_type) // 写入 user_type
    }

    /**
     * 描述对象的内容。
     * @return 返回 0，表示无特殊描述内容
     */
    override fun describeContents(): Int = 0

    /**
     * 返回对象的字符串表示。
     * @return 包含对象属性的字符串
     */
    override fun toString(): String {
        return buildString {
            append(StringDecryptor.decrypt("", ""))
            append(channels)
            append(StringDecryptor.decrypt("", ""))
            append(country)
            append(StringDecryptor.decrypt("", ""))
            append(scene_name)
            append(StringDecryptor.decrypt("", ""))
            append(strategy)
            append(StringDecryptor.decrypt("", ""))
            append(user_type)
            append(')')
        }
    }

    override fun hashCode(): Int {
        var result = channels.hashCode()
        result = 31 * result + country.hashCode()
        result = 31 * result + scene_name.hashCode()
        result = 31 * result + strategy.hashCode()
        result = 31 * result + user_type.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameStrategyConfig) return false

        if (channels != other.channels) return false
        if (country != other.country) return false
        if (scene_name != other.scene_name) return false
        if (strategy != other.strategy) return false
        if (user_type != other.user_type) return false

        return true
    }

    /**
     * 伴生对象，实现 Parcelable.Creator 接口。
     */
    companion object CREATOR : Parcelable.Creator<GameStrategyConfig> {

        /**
         * 从 Parcel 创建 GameStrategyConfig 实例。
         * @param parcel 包含对象数据的 Parcel
         * @return 新创建的 GameStrategyConfig 实例
         */
        override fun createFromParcel(parcel: Parcel): GameStrategyConfig {
            return GameStrategyConfig(parcel)
        }

        /**
         * 创建指定大小的 GameStrategyConfig 数组。
         * @param size 数组大小
         * @return 新的 GameStrategyConfig 数组
         */
        override fun newArray(size: Int): Array<GameStrategyConfig?> {
            return arrayOfNulls(size)
        }
    }
}
