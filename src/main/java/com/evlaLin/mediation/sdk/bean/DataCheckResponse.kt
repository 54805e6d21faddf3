/*
 * Kotlinx-serializable envelope pairing an integer code and message with a nullable DataCheckBean
 * payload.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class DataCheckResponse(
    val code: Int,
    val message: String,
    val data: DataCheckBean?
)
