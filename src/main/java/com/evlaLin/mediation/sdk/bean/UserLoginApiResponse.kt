package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

/**
 * 对应接口返回值
 */
@Serializable
data class UserLoginApiResponse(
    val code: Int,
    val message: String,
    val data: LoginResponse?
)
