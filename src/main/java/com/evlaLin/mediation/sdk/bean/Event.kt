package com.evlaLin.mediation.sdk.bean

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * 事件实体
 *
 * 包含基础字段、关卡字段、广告字段、内购字段、货币字段及 f1-f5 扩展字段。
 */
@Entity(tableName = "events")
data class Event(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val eventUuid: String,
    val eventName: String,
    val eventTime: Long,
    val duration: Long? = null,
    val levelId: Long? = null,
    val levelTime: Long? = null,
    val levelProgress: Int? = null,
    val adScene: String? = null,
    val adUnitId: String? = null,
    val adNetwork: String? = null,
    val adRevenue: Double? = null,
    val adAuctionId: String? = null,
    val orderId: String? = null,
    val orderPId: String? = null,
    val productType: String? = null,
    val productId: String? = null,
    val productName: String? = null,
    val productUsd: Double? = null,
    val revenueLocal: Double? = null,
    val currency: String? = null,
    val f1: String? = null,
    val f2: String? = null,
    val f3: String? = null,
    val f4: String? = null,
    val f5: String? = null
)
