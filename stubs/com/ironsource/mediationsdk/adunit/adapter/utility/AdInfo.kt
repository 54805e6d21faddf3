// Stand-in for the ironSource mediation SDK (not the real SDK): ad info given with native ad callbacks.
package com.ironsource.mediationsdk.adunit.adapter.utility

class AdInfo(
    val auctionId: String? = java.util.UUID.randomUUID().toString(),
    val adNetwork: String? = "ironSource",
    val revenue: Double? = 0.01,
    val instanceName: String? = "Native"
)
