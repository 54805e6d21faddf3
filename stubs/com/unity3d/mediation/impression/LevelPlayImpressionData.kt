// Stand-in for the LevelPlay (ironSource) mediation SDK (not the real SDK): impression-level revenue data.
package com.unity3d.mediation.impression

class LevelPlayImpressionData(val auctionId: String?, val adNetwork: String?, val revenue: Double?)

fun interface LevelPlayImpressionDataListener {
    fun onImpressionSuccess(impressionData: LevelPlayImpressionData)
}
