/*
 * Holds one request record of app id, gaid, timestamp, version, SDK version and time zone, and is
 * serializable with kotlinx.serialization. It overrides toString, hashCode and equals by hand, and
 * all three read all six fields.
 */
package com.evlaLin.mediation.sdk.bean

import StringDecoder.StringDecryptor
import app.util.HashUtils
import app.util.StringBuilderUtils

import kotlinx.serialization.Serializable

/**
 * Serial names default to the property names, so keys such as app_id and sdk_ver keep their
 * snake_case spelling.
 */
@Serializable
data class UnAckOrderRequest (
    var app_id:String,
    var gaid: String,
    var ts:Int,//时间戳
    var ver:String,
    var sdk_ver:String,//sdk版本
    var tz:String,//时区
){

    override fun toString(): String {
        // Field values are appended between decrypted separator strings, and
        // StringBuilderUtils.appendAndFinish adds tz and the closing ')'.
        return StringBuilderUtils.appendAndFinish(StringBuilder("").append(StringDecryptor.decrypt("", "")).append(app_id).append(StringDecryptor.decrypt("", "")).append(gaid).append(StringDecryptor.decrypt("", "")).append(ts).append(StringDecryptor.decrypt("", "")).append(ver).append(StringDecryptor.decrypt("", "")).append(sdk_ver).append(StringDecryptor.decrypt("", "")), tz, ')')
    }

    override fun hashCode(): Int {
        // The hash is built inside out, starting from app_id.hashCode() * 31 and folding in gaid,
        // ts, ver and sdk_ver, with tz's hash added last. Because every property is var, changing
        // one after the object is stored in a hash-based collection changes its hash.
        return tz.hashCode() + HashUtils.combineHash(sdk_ver, HashUtils.combineHash(ver, (Integer.hashCode(ts) + HashUtils.combineHash(gaid, app_id.hashCode() * 31, 31)) * 31, 31), 31)
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        } else if (other !is UnAckOrderRequest) {
            return false
        } else {
            // Fields are compared in declaration order, and the first mismatch returns false.
            if (this.app_id != other.app_id) {
                return false
            } else if (this.gaid != other.gaid) {
                return false
            } else if (this.ts != other.ts) {
                return false
            } else if (this.ver != other.ver) {
                return false
            } else if (this.sdk_ver != other.sdk_ver) {
                return false
            } else if (this.tz != other.tz) {
                return false
            } else {
                return true
            }
        }
    }

}
