/*
 * Reports ad revenue to the Facebook app events logger. logValueEvent maps a numeric ad type to
 * one of five event names held in static fields, puts that name and a second string into a Bundle,
 * and logs a valued event through SdkManager.facebookLogger. It needs the Facebook SDK to be
 * initialized and reads SdkManager.activityRef and SdkManager.facebookLogger, which are set
 * elsewhere.
 */
package analytics;

import app.analytics.DebugLog;

import sdk.core.AppendToString;
import sdk.core.SdkManager;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

public final class EventLogger {
    public static final EventLogger instance = new EventLogger();
    /**
     * The five event names are computed once, when the class is first loaded, and every call
     * shares them.
     */
    public static final String splashEventName = StringDecoder.StringDecryptor.decrypt("", "");
    public static final String interstitialEventName = StringDecoder.StringDecryptor.decrypt("", "");
    public static final String rewardEventName = StringDecoder.StringDecryptor.decrypt("", "");
    public static final String nativeEventName = StringDecoder.StringDecryptor.decrypt("", "");
    public static final String bannerEventName = StringDecoder.StringDecryptor.decrypt("", "");

    public static void logValueEvent(int adType, double value) {
        // If the SDK is not initialized, nothing is logged at all, not even the debug line at the
        // end.
        if (!FacebookSdk.isInitialized()) {
            DebugLog.logError(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""));
            return;
        }

        String eventName = "";
        // Types 3 and 7 share the splash name. Any other type, for example 0 or 6, leaves
        // eventName empty, and the method returns at the check below without logging.
        switch (adType) {
            case 1:
                eventName = rewardEventName;
                break;
            case 2:
                eventName = interstitialEventName;
                break;
            case 7:
            case 3:
                eventName = splashEventName;
                break;
            case 4:
                eventName = bannerEventName;
                break;
            case 5:
                eventName = nativeEventName;
                break;
        }

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        // The Facebook event is sent only while an activity is held and the logger is set, but the
        // debug line at the end is written either way.
        Activity activity = SdkManager.activityRef.get();
        if (activity != null) {
            Bundle params = new Bundle();
            params.putString(StringDecoder.StringDecryptor.decrypt("", ""), eventName);
            params.putString(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));

            AppEventsLogger fbLogger = SdkManager.facebookLogger;
            if (fbLogger != null) {
                // value is passed as the event's numeric amount, so logValueEvent(2, 0.35) logs
                // the interstitial name with 0.35.
                fbLogger.logEvent(StringDecoder.StringDecryptor.decrypt("", ""), value, params);
            }
        }

        String message = AppendToString.appendToString("", "",
                new StringBuilder()
                        .append(StringDecoder.StringDecryptor.decrypt("", "")).append(value));
        DebugLog.logDebug(DebugLog.TAG, message);
    }
}
