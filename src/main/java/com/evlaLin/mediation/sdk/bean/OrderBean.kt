/*
 * Wraps a single w_order_id string, which kotlinx.serialization reads and writes under that exact
 * key.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class OrderBean(
    val w_order_id: String
)
