package com.evlaLin.mediation.sdk.enums

// The ad types a game can remove; ALL stands for every type.
enum class AdBanType {
    ALL, REWARD, INSERT, BANNER, SPLASH, NATIVE
}
