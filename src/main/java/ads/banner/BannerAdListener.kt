/*
 * Receives MAX banner callbacks for one BannerAdController and forwards load, load-failure,
 * display-error and click events to its reporter. A successful load sets the controller's price
 * and then calls showBanner to place the view, using the activity captured when showAd created
 * this listener.
 */
package ads.banner

import android.app.Activity
import android.view.View
import com.applovin.mediation.MaxAd
import com.applovin.mediation.MaxAdViewAdListener
import com.applovin.mediation.MaxError
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import strings.StringDecryptor

class BannerAdListener(
    val owner: BannerAdController,
    val activity: Activity
) : MaxAdViewAdListener {

    override fun onAdLoadFailed(adUnitId: String?, error: MaxError) {
        owner.listener?.trackAdLoadFailed(error.message, error.code, 0)
        val container = owner.container ?: return

        // INVISIBLE hides the banner but keeps its 50dp space, unlike the GONE used before the
        // banner is first shown.
        container.visibility = View.INVISIBLE
    }

    override fun onAdExpanded(ad: MaxAd) {}

    override fun onAdDisplayFailed(ad: MaxAd, error: MaxError) {
        // Combines the MAX error code and message into one text that ends with a full-width
        // closing parenthesis.
        owner.listener?.trackAdError(
            owner.adUnitId, AdErrorCode.create(
                AdErrorCode.CODE_SHOW_FAILED_AD_FAIL,
                StringDecryptor.decrypt("", "") + error.code + StringDecryptor.decrypt("", "") + error.message + "）"
            )
        )
    }

    override fun onAdCollapsed(ad: MaxAd) {}

    override fun onAdDisplayed(ad: MaxAd) {}

    override fun onAdHidden(ad: MaxAd) {}

    override fun onAdLoaded(ad: MaxAd) {
        // A zero revenue from the network matched by the decrypted name becomes 0.001, so price
        // stays positive for it. Any other ad keeps its reported revenue.
        if (StringDecryptor.decrypt("", "") == ad.networkName && 0.0 == ad.revenue) {
            owner.price = 0.001
        } else {
            owner.price = ad.revenue
        }

        owner.listener?.trackAdLoaded(ad.networkName, 0)

        BannerAdController.showBanner(owner, activity)
    }

    override fun onAdClicked(ad: MaxAd) {
        val listener = owner.listener ?: return
        // floorPrice is the revenue last stored by notifyRevenue, not the price set in onAdLoaded.
        listener.trackAdClick(owner.adUnitId, ad.networkName, owner.floorPrice)
    }
}
