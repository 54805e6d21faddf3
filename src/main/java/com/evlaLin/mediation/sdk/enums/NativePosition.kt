/*
 * Screen edge where a native ad is placed: top or bottom.
 */
package com.evlaLin.mediation.sdk.enums

enum class NativePosition {
    Top, Bottom
}
