/*
 * Receives the ad quality SDK's init result: on success it writes one message through DebugLog at
 * error level under the shared tag, and on failure it does nothing.
 */
package ads.levelplay;

import strings.StringDecryptor;

import app.analytics.DebugLog;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;
import com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener;

//广告质量 SDK 初始化监听
public final class AdQualityInitListener implements ISAdQualityInitListener {

    @Override // com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
    public final void adQualitySdkInitSuccess() {
        String msg = StringDecryptor.decrypt("", "");
        DebugLog.logError(DebugLog.TAG, msg);
    }

    /**
     * The error and message are ignored, so a failed init leaves no log entry.
     */
    @Override // com.ironsource.adqualitysdk.sdk.ISAdQualityInitListener
    public final void adQualitySdkInitFailed(ISAdQualityInitError error, String message) {

    }
}
