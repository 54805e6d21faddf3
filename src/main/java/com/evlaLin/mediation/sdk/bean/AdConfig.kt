/*
 * Holds mediation ad settings decoded through kotlinx.serialization, with app keys and five
 * placement lists that each accept null.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * Property names serve as the serialized keys, so renaming a property changes the expected input
 * format.
 */
@Serializable
data class AdConfig(
    val default_sdk_type: String,
    val admob_application_id: String,
    val bannerIds: List<AdPosBean>?,
    val interIds: List<AdPosBean>?,
    val is_appKey: String,
    val max_appKey: String,
    val max_review_api_key: String,
    val nativeIds: List<AdPosBean>?,
    val rewardIds: List<AdPosBean>?,
    val splashIds: List<AdPosBean>?,
)
