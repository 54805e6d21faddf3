/*
 * Kotlinx-serializable payload with one integer purchase_type, nested as the data field of
 * DataCheckResponse.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class DataCheckBean(
    val purchase_type:Int
)
