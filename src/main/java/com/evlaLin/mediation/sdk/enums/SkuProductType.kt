package com.evlaLin.mediation.sdk.enums

// The product kinds of the config (gp_config): consumableIds, nonConsumableIds, subscribeIds.
enum class SkuProductType {
    CONSUMABLE, NON_CONSUMABLE, SUBSCRIPTION
}
