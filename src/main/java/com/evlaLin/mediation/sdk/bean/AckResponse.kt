/*
 * Serializable reply pairing an integer code with a message string.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class AckResponse(
    val code: Int,
    val message: String
)
