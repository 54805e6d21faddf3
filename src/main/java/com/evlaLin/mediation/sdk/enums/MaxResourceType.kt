package com.evlaLin.mediation.sdk.enums

// The kind of virtual resource a MAX transaction event carries; value is what is sent.
enum class MaxResourceType(val value: String) {
    EARN("earn"), SPEND("spend")
}
