/*
 * Holds three serializable product lists, split into consumable, non-consumable and subscription,
 * each nullable and reassignable.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class GpConfig(
    var consumableIds: List<ProductBean>?,
    var nonConsumableIds: List<ProductBean>?,
    var subscribeIds: List<ProductBean>?,
)
