/*
 * Serializable response wrapper pairing an integer code and message with optional nested
 * IP-location data.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class IpInfo(
    val code: Int,
    val data: Data?,
    val msg: String
) {
    /**
     * Holds the IP address and location strings; none are nullable.
     */
    @Serializable
    data class Data(
        val ip_address: String,
        val nation: String,
        val nation_name_en_abbr: String,
        val province: String
    )
}

