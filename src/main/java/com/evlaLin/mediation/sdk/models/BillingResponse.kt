package com.evlaLin.mediation.sdk.models

import com.evlaLin.mediation.sdk.enums.ErrorType

// A billing error as it is reported to the game: its type, message and code (BillingCode).
class BillingResponse(
    private val errorType: ErrorType,
    private val debugMessage: String,
    private val responseCode: Int,
) {
    fun getErrorType(): ErrorType = errorType

    fun getDebugMessage(): String = debugMessage

    fun getResponseCode(): Int = responseCode
}
