/*
 * A serializable response holding a numeric code and a message.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class FcmTokenResponse(
    val code: Int,
    val message: String
)
