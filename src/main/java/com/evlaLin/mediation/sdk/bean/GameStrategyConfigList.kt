package com.evlaLin.mediation.sdk.bean

import strings.StringDecryptor
import android.os.Parcel
import android.os.Parcelable

/**
 * 游戏策略配置列表数据类。
 * 实现 Parcelable 接口。
 * @property code 状态码
 * @property data 策略配置列表
 * @property message 消息
 */
data class GameStrategyConfigList(
    val code: Int,
    val data: List<GameStrategyConfig>?,
    val message: String
) : Parcelable {

    /**
     * 从 Parcel 中恢复对象的构造函数。
     * 读取顺序与 writeToParcel 一致：code、message、data。
     * @param parcel 包含对象数据的 Parcel
     */
    constructor(parcel: Parcel) : this(
        parcel.readInt(), // 恢复 code
        parcel.readString() ?: "", // 恢复 message
        parcel
    )

    private constructor(code: Int, message: String, parcel: Parcel) : this(
        code,
        parcel.createTypedArrayList(GameStrategyConfig.CREATOR), // 恢复 data
        message
    )

    /**
     * 将对象写入 Parcel。
     * @param parcel 目标 Parcel
     * @param flags 额外的标志位
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code) // 写入 code
        parcel.writeString(message) // 写入 message
        parcel.writeTypedList(data) // 写入 data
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
            append(code)
            append(StringDecryptor.decrypt("", ""))
            append(data)
            append(StringDecryptor.decrypt("", ""))
            append(message)
            append(')')
        }
    }

    override fun hashCode(): Int {
        var result = code
        result = 31 * result + (data?.hashCode() ?: 0)
        result = 31 * result + message.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GameStrategyConfigList) return false

        if (code != other.code) return false
        if (data != other.data) return false
        if (message != other.message) return false

        return true
    }


    /**
     * 伴生对象，实现 Parcelable.Creator 接口。
     */
    companion object CREATOR : Parcelable.Creator<GameStrategyConfigList> {

        /**
         * 从 Parcel 创建 GameStrategyConfigList 实例。
         * @param parcel 包含对象数据的 Parcel
         * @return 新创建的 GameStrategyConfigList 实例
         */
        override fun createFromParcel(parcel: Parcel): GameStrategyConfigList {
            return GameStrategyConfigList(parcel)
        }

        /**
         * 创建指定大小的 GameStrategyConfigList 数组。
         * @param size 数组大小
         * @return 新的 GameStrategyConfigList 数组
         */
        override fun newArray(size: Int): Array<GameStrategyConfigList?> {
            return arrayOfNulls(size)
        }
    }
}
