package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class IpInfo(
    val code: Int,
    val data: Data?,
    val msg: String
)
