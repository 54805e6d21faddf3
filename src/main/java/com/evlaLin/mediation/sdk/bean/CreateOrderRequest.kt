package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class CreateOrderRequest(
    var app_id: String,
    var user_id: String,
    // 商品类型（1 消耗型、2 非消耗型、3 订阅）
    var org_id: Int,
    // 商品id
    var out_order_id: String,
    // 时间戳
    var timestamp: Int,
    var app_version: String,
    // sdk版本号
    var sdk_version: String,
    // 时区
    var timezone_id: String,
)
