/*
 * Holds an integer code, a message string and an OrderBean payload; kotlinx.serialization requires
 * all three when decoding, since none has a default.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderResponse(
    val code: Int,
    val message: String,
    val data: OrderBean
)
