// Stand-in for the Google Play Billing Library (not the real library): the result of a billing call.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String = "")
