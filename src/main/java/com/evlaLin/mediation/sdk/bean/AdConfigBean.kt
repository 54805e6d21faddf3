package com.evlaLin.mediation.sdk.bean

import sdk.core.AdPlacement
import kotlinx.serialization.Serializable

@Serializable
data class AdConfigBean(
    var name: String,
    var type: AdPlacement,
    var business: String,
    var adPosition: String,
    var isLow: Boolean,
)
