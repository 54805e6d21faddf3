/*
 * Generic callback whose single onCall method receives one value of type T.
 */
package com.evlaLin.mediation.sdk.bean

interface WCallback<T> {

    fun onCall(data: T)

}
