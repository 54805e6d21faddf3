/*
 * Holds the SDK's settings as one serializable value: ad, attribution, social, store and analytics
 * sections plus app identity and a config version.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class SDKConfig(
    val ad_config: AdConfig,
    val urlOfPrivacy: String,
    val urlOfTerms: String,
    val adjust_config: AdjustConfig,
    val fb_config: FbConfig,
    val gp_config: GpConfig,
    val package_name: String,
    val sdk_app_id: String,
    val sdk_sign: List<String>,
    val ta_config: ThinkingConfig?,
    val config_version: Int,
    val app_name: String?,
)
