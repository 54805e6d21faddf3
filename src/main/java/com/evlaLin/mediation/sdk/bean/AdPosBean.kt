/*
 * Describes an ad slot as a kotlinx-serializable value whose equality and hash combine all three
 * fields, so instances with matching fields act as one key in hash-based collections.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class AdPosBean(
    val ad_pos: String,
    val ad_type: String,
    val is_low: Boolean,
){
    override fun hashCode(): Int {
        var result = ad_pos.hashCode()
        result = 31 * result + ad_type.hashCode()
        result = 31 * result + is_low.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdPosBean) return false
        return ad_pos == other.ad_pos && ad_type == other.ad_type && is_low == other.is_low
    }
}
