/*
 * Holds a status code, message and trace id around a nested ReportConfig.
 */
package com.evlaLin.mediation.sdk.bean

data class EventInitVo(
	val code: Int,
	val data: DataBean,
	val message: String,
	val traceId: String
) {
	data class DataBean(
		val reportConfig: ReportConfig
	)
}
