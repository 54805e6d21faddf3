/*
 * Each listener handles the show callbacks for one ad kind and passes them to
 * SdkManager.sdkListener when it is set. Along the way it updates ForegroundTimeTracker: shows
 * raise adCount and closes stamp lastShowTime, and ForegroundAdTask reads both for its warmup and
 * interval checks. The banner and native listeners touch neither value. The splash listener
 * reports nothing to the game; it counts splash shows and closes FullAdActivity on failure or
 * close.
 */
package sdk.core

import app.analytics.DebugLog
import com.evlaLin.mediation.ad.FullAdActivity
import com.evlaLin.mediation.sdk.enums.AdErrorCode
import peldero.AdCallback
import strings.StringDecryptor

// 广告展示结果（AdEventReporter：展示 onAdShown、失败 onAdShowFailed、关闭 onAdClosed）转给游戏的监听器

/**
 * 激励广告
 */
class RewardAdListener : AdCallback {
    override fun onAdShown(placementId: String) {
        // Only the reward, interstitial and splash listeners raise adCount on show, and failures
        // leave it unchanged.
        ForegroundTimeTracker.adCount++
        SdkManager.sdkListener?.onRewardVideoShow(placementId)
    }

    override fun onAdShowFailed(placementId: String, errorMsg: AdErrorCode) {
        SdkManager.sdkListener?.onRewardVideoShowFail(placementId, errorMsg)
    }

    override fun onAdClosed(placementId: String, finished: Boolean) {
        // The close time, not the show time, starts ForegroundAdTask's interval between automatic
        // ads.
        ForegroundTimeTracker.lastShowTime = System.currentTimeMillis()
        SdkManager.sdkListener?.onRewardVideoClose(placementId, finished)
    }
}

/**
 * 插屏广告
 */
class DefaultInterstitialListener : AdCallback {
    override fun onAdShown(placementId: String) {
        ForegroundTimeTracker.adCount++
        SdkManager.sdkListener?.onInterstitialShow(placementId)
    }

    override fun onAdShowFailed(placementId: String, errorMsg: AdErrorCode) {
        SdkManager.sdkListener?.onInterstitialShowFail(placementId, errorMsg)
    }

    override fun onAdClosed(placementId: String, finished: Boolean) {
        // onInterstitialClose takes no finished flag, so finished is dropped here.
        ForegroundTimeTracker.lastShowTime = System.currentTimeMillis()
        SdkManager.sdkListener?.onInterstitialClose(placementId)
    }
}

/**
 * 开屏广告（在 FullAdActivity 中展示，结束时关闭它）
 */
class InterstitialListenerAdapter(private val tag: String, private val force: Boolean) : AdCallback {
    override fun onAdShown(placementId: String) {
        AdShowManager.splashShowCount++
        ForegroundTimeTracker.adCount++
        DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", "") + tag + force)
    }

    override fun onAdShowFailed(placementId: String, errorMsg: AdErrorCode) {
        DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", "") + tag + errorMsg)
        // A failed splash also closes the host activity, so the page does not stay open with no ad
        // in it.
        FullAdActivity.close()
    }

    override fun onAdClosed(placementId: String, finished: Boolean) {
        ForegroundTimeTracker.lastShowTime = System.currentTimeMillis()
        FullAdActivity.close()
    }
}

/**
 * 横幅广告
 */
class BannerShowListener : AdCallback {
    override fun onAdShown(placementId: String) {
        SdkManager.sdkListener?.onBannerShow(placementId)
    }

    override fun onAdShowFailed(placementId: String, errorMsg: AdErrorCode) {
        SdkManager.sdkListener?.onBannerShowFail(placementId, errorMsg)
    }

    override fun onAdClosed(placementId: String, finished: Boolean) {
        SdkManager.sdkListener?.onBannerRemoved(placementId)
    }
}

/**
 * 原生广告；interScene 不为空时它代替该场景的插屏，结果按插屏回调
 */
class NativeShowListener(private val interScene: String) : AdCallback {
    override fun onAdShown(placementId: String) {
        // Example: an empty interScene reports onNativeShow(placementId), while an interScene of
        // "level_end" reports onInterstitialShow("level_end"). In the second case the game sees
        // the interstitial scene it asked for.
        if (interScene.isEmpty()) {
            SdkManager.sdkListener?.onNativeShow(placementId)
        } else {
            SdkManager.sdkListener?.onInterstitialShow(interScene)
        }
    }

    override fun onAdShowFailed(placementId: String, errorMsg: AdErrorCode) {
        if (interScene.isEmpty()) {
            SdkManager.sdkListener?.onNativeShowFail(placementId, errorMsg)
        } else {
            SdkManager.sdkListener?.onInterstitialShowFail(interScene, errorMsg)
        }
    }

    override fun onAdClosed(placementId: String, finished: Boolean) {
        if (interScene.isEmpty()) {
            SdkManager.sdkListener?.onNativeRemoved(placementId)
        } else {
            SdkManager.sdkListener?.onInterstitialClose(interScene)
        }
    }
}
