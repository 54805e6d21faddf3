package peldero;

import com.evlaLin.mediation.sdk.enums.AdErrorCode;

//广告回调
public interface AdCallback {
    //广告被加载
    void onAdLoaded(String placementId);

    //广告被加载失败
    void onAdFailed(String placementId, AdErrorCode errorMsg);

    void onAdVisibilityChanged(String placementId, boolean visible);
}
