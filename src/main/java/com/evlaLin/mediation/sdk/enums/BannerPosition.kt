/*
 * Screen edge where a banner is placed: top or bottom.
 */
package com.evlaLin.mediation.sdk.enums

enum class BannerPosition {
    Top, Bottom
}
