/*
 * Serializable response envelope holding a code, message, trace_id and a nullable list of
 * UnAckOrderBean.
 */
package com.evlaLin.mediation.sdk.bean

@kotlinx.serialization.Serializable
data class UnAckOrderResponse(
    val code: Int,
    val data: List<UnAckOrderBean>?,
    val message: String,
    val trace_id: String
)
