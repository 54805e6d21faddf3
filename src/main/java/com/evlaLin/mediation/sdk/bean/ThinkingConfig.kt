/*
 * Serializable holder for an app id and server URL; both fields are mutable after construction.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class ThinkingConfig(
    var app_id: String,
    var server_url: String
)
