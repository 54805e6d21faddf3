package com.evlaLin.mediation.sdk.enums

// Whether the billing service supports a feature (subscriptions).
enum class SupportState {
    SUPPORTED, DISCONNECTED, NOT_SUPPORTED
}
