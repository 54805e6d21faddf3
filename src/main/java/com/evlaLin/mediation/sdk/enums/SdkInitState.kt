/*
 * Ad network init result; AdShowManager.initState starts at NONE.
 */
package com.evlaLin.mediation.sdk.enums

enum class SdkInitState {
    NONE, SUCCESS, FAIL
}
