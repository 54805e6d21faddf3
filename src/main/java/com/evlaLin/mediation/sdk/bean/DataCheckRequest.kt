/*
 * Request body for checking a purchase, serialized by kotlinx.serialization with the property
 * names as JSON keys. It sends the purchase data and signature together with revenue, order,
 * device and version details.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class DataCheckRequest(
    var app_id: String,
    var purchase_data: String,
    var signature: String,
    // google 广告id
    var gaid: String,
    var w_type: Int,
    // 商品名
    var w_product_name: String,
    var w_d_revenue: String,
    // 原始金额
    var w_revenue: Double,
    // 货币
    var w_currency: String,
    // 订单id
    var w_order_id: String,
    // 时间戳
    var ts: Int,
    var ver: String,
    // sdk版本号
    var sdk_ver: String,
    // 时区
    var tz: String,
)
