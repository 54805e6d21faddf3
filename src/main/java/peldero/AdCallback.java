/*
 * Callbacks for an ad being shown, failing to show and closing, each keyed by placement id.
 */
package peldero;

import com.evlaLin.mediation.sdk.enums.AdErrorCode;

//广告回调
public interface AdCallback {
    //广告展示
    void onAdShown(String placementId);

    //广告展示失败
    void onAdShowFailed(String placementId, AdErrorCode errorMsg);

    void onAdClosed(String placementId, boolean finished);
}
