/*
 * Chooses between showing this interstitial placement and a native ad by comparing its loader
 * price with a competing slot's price. invoke receives the competing AdSlot or null. If the
 * placement wins or has no rival, it is shown with a DefaultInterstitialListener. Otherwise
 * AdShowManager.showNative runs and a count event is tracked with the
 * CODE_SHOW_FAILED_INTER_LOSE_NATIVE error code. The single return gives Boolean.TRUE.
 */
package sdk.core;

import peldero.AdLoader;
import peldero.AdSlot;

import app.analytics.DebugLog;
import app.analytics.ThinkingAnalyticsHelper;

import com.evlaLin.mediation.sdk.enums.AdErrorCode;

import kotlin.jvm.functions.Function1;

public final class BidThresholdCallback implements Function1 {
    public final AdSlot placement;
    public final String placementId;

    public BidThresholdCallback(AdSlot placement, String placementId) {
        this.placement = placement;
        this.placementId = placementId;
    }

    @Override
    public final Object invoke(Object obj) {
        double v1price;
        AdSlot adSlot = (AdSlot) obj;
        // With no competing slot, the placement is shown without any price check.
        if (adSlot == null) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""));
            placement.show(placementId, new DefaultInterstitialListener());
        } else {
            AdLoader loader = placement.loader;
            if (loader != null) {
                v1price = loader.price;
            } else {
                // The two fallback prices differ, so two slots without loaders resolve as 0.01 >=
                // 0.001 and the placement is shown.
                v1price = 0.01;
            }

            loader = adSlot.loader;
            double v2price;
            if (loader != null) {
                v2price = loader.price;
            } else {
                v2price = 0.001;
            }

            // Show this placement only when its price is not below the other slot's price.
            if (v1price >= v2price) {
                // For example, 0.5 against 0.5 is a tie and the placement is shown, while 0.5
                // against 0.8 goes to the native branch.
                DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""));
                placement.show(placementId, new DefaultInterstitialListener());
            } else {
                DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""));
                // The native ad is requested under the same placementId, which the analytics event
                // below also reports.
                AdShowManager.showNative(
                        StringDecoder.StringDecryptor.decrypt("", ""), null,
                        0, 0, placementId, 28
                );

                AdErrorCode errorCode = AdErrorCode.Companion.fromCode(AdErrorCode.CODE_SHOW_FAILED_INTER_LOSE_NATIVE);
                // The event carries the "none" ad type name instead of an interstitial type name.
                String adTypeName = AdTypeConstants.none.typeName;
                ThinkingAnalyticsHelper.trackCountEvent(placementId, errorCode.getCode(),
                        adTypeName, errorCode.getMessage());
            }

        }

        return Boolean.TRUE;
    }
}
