package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class GpConfig(
    var consumableIds: List<ProduceBean>?,
    var nonConsumableIds: List<ProduceBean>?,
    var subscribeIds: List<ProduceBean>?,
)
