/*
 * Holds app_token and sdk_iap_revenue_token as a serializable value; equals and hashCode both use
 * the two fields, so equal configs hash alike.
 */
package com.evlaLin.mediation.sdk.bean

import StringDecoder.StringDecryptor
import kotlinx.serialization.Serializable

@Serializable
data class AdjustConfig(
    val app_token: String,
    val sdk_iap_revenue_token: String,
) {
    override fun toString(): String {
        val string = StringBuilder()
        // Text from StringDecryptor.stringify goes before each token, and the string ends with
        // ')', so the output shows both token values.
        string.append(StringDecryptor.stringify("", ""))
        string.append(app_token)
        string.append(StringDecryptor.stringify("", ""))
        string.append(sdk_iap_revenue_token)
        string.append(')')
        return string.toString()
    }

    /**
     * Combines the two token hashes with the factor 31, which keeps the order of the fields
     * relevant.
     */
    override fun hashCode(): Int {
        var result = app_token.hashCode()
        result = 31 * result + sdk_iap_revenue_token.hashCode()
        return result
    }


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdjustConfig) return false

        if (app_token != other.app_token) return false
        if (sdk_iap_revenue_token != other.sdk_iap_revenue_token) return false

        return true
    }
}
