/*
 * Holds a status code, message and trace id, with no data payload.
 */
package com.evlaLin.mediation.sdk.bean

data class EventSendResponse(
	val code: Int,
	val message: String,
	val traceId: String
)
