/*
 * Holds app_id, purchase_token, ts, two version strings and tz, serializable with
 * kotlinx.serialization.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class AckRequest(
    var app_id: String,
    var purchase_token: String,
    var ts:Int,
    var ver: String,
    var sdk_ver: String,
    var tz: String
)
