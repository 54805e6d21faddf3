package com.evlaLin.mediation.sdk.enums

// The purchase queries: one-time products, subscriptions, or both.
enum class ProductType {
    INAPP, SUBS, COMBINED
}
