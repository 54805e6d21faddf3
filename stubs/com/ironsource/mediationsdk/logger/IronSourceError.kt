// Stand-in for the ironSource mediation SDK (not the real SDK): an error with code and message.
package com.ironsource.mediationsdk.logger

class IronSourceError(val errorCode: Int, val errorMessage: String?)
