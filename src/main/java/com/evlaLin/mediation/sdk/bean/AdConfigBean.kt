/*
 * Holds a mutable, kotlinx-serializable record of a name, ad type, business, position and low
 * flag.
 */
package com.evlaLin.mediation.sdk.bean

import sdk.core.AdTypeConstants
import kotlinx.serialization.Serializable

@Serializable
data class AdConfigBean(
    var name: String,
    var type: AdTypeConstants,
    var business: String,
    var adPosition: String,
    var isLow: Boolean,
)
