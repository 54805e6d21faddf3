/*
 * Represents an outcome as Success with data or Failure with an exception; because Failure extends
 * ApiResult<Nothing>, covariance lets it serve as any ApiResult<T>.
 */
package com.evlaLin.mediation.sdk.bean

import StringDecoder.StringDecryptor

sealed class ApiResult<out T> {

    data class Success<out T>(val data: T) : ApiResult<T>() {
        override fun toString(): String {
            return "${StringDecryptor.stringify("", "")}$data)"
        }
    }
    data class Failure(val exception: Exception) : ApiResult<Nothing>() {
        override fun toString(): String {
            return "${StringDecryptor.stringify("", "")}$exception)"
        }
    }
}
