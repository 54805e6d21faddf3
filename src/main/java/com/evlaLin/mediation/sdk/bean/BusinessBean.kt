/*
 * Serializable holder that pairs a name with an app key, and whose toString surrounds both fields
 * with decoded text.
 */
package com.evlaLin.mediation.sdk.bean

import decoder.StringDecoder2

import kotlinx.serialization.Serializable

@Serializable
data class BusinessBean(
    var name: String,
    var appKey: String = ""
) {
    override fun toString(): String {
        return "${StringDecoder2.decode("", "")}$name${StringDecoder2.decode("", "")}$appKey)"
    }
}
