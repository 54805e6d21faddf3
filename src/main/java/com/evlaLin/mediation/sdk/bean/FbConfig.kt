/*
 * Holds three Facebook string settings that kotlinx.serialization maps to keys matching the
 * snake_case property names.
 */
package com.evlaLin.mediation.sdk.bean

import kotlinx.serialization.Serializable

@Serializable
data class FbConfig(
	val facebook_client_token: String,
	val facebook_id: String,
	val facebook_login_protocal_scheme: String
)
