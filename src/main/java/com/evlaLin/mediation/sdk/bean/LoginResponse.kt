/*
 * Holds a login reply's uuid and reg_ts, which kotlinx.serialization maps by their exact property
 * names.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class LoginResponse(
    val uuid: String,
    val reg_ts: Long
)
