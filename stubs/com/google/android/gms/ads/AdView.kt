// Stand-in for the Google Mobile Ads SDK (AdMob, not the real SDK): the banner view. loadAd() answers onAdLoaded;
// the impression and the paid event are reported once the loaded banner is on screen (attached to a window).
package com.google.android.gms.ads

import android.content.Context
import android.widget.FrameLayout

class AdView(context: Context) : FrameLayout(context) {
    var adUnitId: String = ""
    var adListener: AdListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    private var paidListener: OnPaidEventListener? = null
    private var impressed = false

    fun setAdSize(size: AdSize) {
        minimumHeight = size.height
    }

    fun setOnPaidEventListener(listener: OnPaidEventListener?) {
        paidListener = listener
    }

    fun loadAd(request: AdRequest) {
        impressed = false
        StandIn.post {
            responseInfo = StandIn.responseInfo()
            adListener?.onAdLoaded()
            reportImpression()
        }
    }

    fun destroy() {
        adListener = null
        paidListener = null
        responseInfo = null
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        reportImpression()
    }

    private fun reportImpression() {
        if (impressed || responseInfo == null || !isAttachedToWindow) return
        impressed = true
        adListener?.onAdImpression()
        paidListener?.onPaidEvent(StandIn.paidValue())
    }
}
