/*
 * Pairs a numeric ad error code with a message and keeps the known codes as constants: the
 * 1000xxxx values describe show failures and the 3000xxxx value a fill failure. A private map ties
 * each known code to a default message. fromCode and create both look up that map and fall back to
 * one shared text for unknown codes, while toString formats the code and message for logs.
 */
package com.evlaLin.mediation.sdk.enums

import StringDecoder.StringDecryptor

/**
 * Because this is a data class, equality and hashCode cover both code and message. Since message
 * is a var, changing it after the object sits in a hash-based collection changes its hash.
 */
data class AdErrorCode(
    val code: Int,
    var message: String
) {
    /**
     * Appends a decrypted prefix, the code, a decrypted separator, the message and a closing ')'.
     * So code 10000003 shows its digits between the two decrypted pieces.
     */
    override fun toString(): String {
        return buildString {
            append(StringDecryptor.decrypt("", ""))
            append(code)
            append(StringDecryptor.decrypt("", ""))
            append(message)
            append(')')
        }
    }

    companion object {

        // 广告展示失败
        const val CODE_SHOW_FAILED_AD_FAIL = 10000001
        const val CODE_SHOW_FAILED_FULL_AD_SHOWING = 10000002
        const val CODE_SHOW_FAILED_AD_NOT_READY = 10000003

        const val CODE_SHOW_FAILED_CONFIG_SWITCH_OFF = 10000004

        const val CODE_SHOW_FAILED_CONFIG_LEVEL = 10000005
        const val CODE_SHOW_FAILED_CONFIG_PLAY_TIME = 10000006

        const val CODE_SHOW_FAILED_CONFIG_IMPRESSION_INTERVAL = 10000007

        const val CODE_SHOW_FAILED_CONFIG_LEVEL_INTERVAL = 10000008

        const val CODE_SHOW_FAILED_CONFIG_DAILY_LIMIT = 10000009

        const val CODE_SHOW_FAILED_NO_CONFIG = 10000010

        const val CODE_SHOW_FAILED_CONFIG_LAUNCH_TIMES = 10000011

        const val CODE_SHOW_FAILED_CONFIG_TIMES_INTERVAL = 10000014

        const val CODE_SHOW_FAILED_CONFIG_DAY_INTERVAL = 10000015

        const val CODE_SHOW_FAILED_SDK_NOT_INIT = 10000016

        const val CODE_SHOW_FAILED_AD_SDK_NOT_INIT = 10000017
        const val CODE_SHOW_FAILED_AD_SDK_INIT_FAIL = 10000018

        const val CODE_SHOW_FAILED_CONFIG_RV_INTER_IMPRESSION_INTERVAL = 10000019
        const val CODE_SHOW_FAILED_INTER_LOSE_NATIVE = 10000020

        // 主动移除广告
        const val CODE_SHOW_FAILED_REMOVE_AD = 10000012

        /**
         * The values are not declared in numeric order: 10000012 and 10000013 sit here, after
         * 10000020. Every constant must stay distinct, because the map below is keyed by these
         * values.
         */
        const val CODE_SHOW_FAILED_SHORT_DEVICE = 10000013

        // 广告填充失败
        const val CODE_FILL_FAILED_ACTIVITY_NULL = 30000001


        /**
         * Built once, when the companion object is first used, and every decrypt call in it runs
         * at that moment. With mapOf, a repeated key would keep only its last message.
         */
        private val defaultErrorCodes = mapOf(
            CODE_SHOW_FAILED_AD_FAIL to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_FULL_AD_SHOWING to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_AD_NOT_READY to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_SWITCH_OFF to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_LEVEL to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_PLAY_TIME to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_IMPRESSION_INTERVAL to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_LEVEL_INTERVAL to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_DAILY_LIMIT to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_NO_CONFIG to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_LAUNCH_TIMES to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_REMOVE_AD to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_SHORT_DEVICE to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_TIMES_INTERVAL to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_DAY_INTERVAL to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_SDK_NOT_INIT to StringDecryptor.decrypt("", ""),
            CODE_FILL_FAILED_ACTIVITY_NULL to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_AD_SDK_NOT_INIT to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_AD_SDK_INIT_FAIL to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_CONFIG_RV_INTER_IMPRESSION_INTERVAL to StringDecryptor.decrypt("", ""),
            CODE_SHOW_FAILED_INTER_LOSE_NATIVE to StringDecryptor.decrypt("", ""),
        )

        /**
         * Always uses the stored default, so fromCode(10000003) gets that code's map entry and
         * fromCode(99) gets the fallback text.
         */
        fun fromCode(code: Int): AdErrorCode {
            val message = defaultErrorCodes[code] ?: StringDecryptor.decrypt("", "")
            return AdErrorCode(code, message)
        }

        /**
         * A non-null customMessage, even a blank one, replaces the default. Only null falls
         * through to the map entry or the fallback.
         */
        fun create(code: Int, customMessage: String? = null): AdErrorCode {
            val defaultMessage = defaultErrorCodes[code] ?: StringDecryptor.decrypt("", "")
            return AdErrorCode(code, customMessage ?: defaultMessage)
        }
    }
}
