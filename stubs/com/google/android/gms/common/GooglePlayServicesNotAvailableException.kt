// Stand-in for Google Play services' base library (not the real library): the error thrown when Play services
// are missing on the device.
package com.google.android.gms.common

class GooglePlayServicesNotAvailableException(val errorCode: Int) : Exception()
