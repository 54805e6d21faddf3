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
    public static final String eventName3 = StringDecoder.StringDecryptor.decrypt("", "");
    public static final String eventName2 = StringDecoder.StringDecryptor.decrypt("", "");
    public static final String eventName1 = StringDecoder.StringDecryptor.decrypt("", "");
    public static final String eventName5 = StringDecoder.StringDecryptor.decrypt("", "");
    public static final String eventName4 = StringDecoder.StringDecryptor.decrypt("", "");

    public static void logValueEvent(int level, double value) {
        if (!FacebookSdk.isInitialized()) {
            DebugLog.logError(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""));
            return;
        }

        String eventName = "";
        switch (level) {
            case 1:
                eventName = eventName1;
                break;
            case 2:
                eventName = eventName2;
                break;
            case 7:
            case 3:
                eventName = eventName3;
                break;
            case 4:
                eventName = eventName4;
                break;
            case 5:
                eventName = eventName5;
                break;
        }

        if (TextUtils.isEmpty(eventName)) {
            return;
        }

        Activity activity = (Activity) SdkManager.activityRef.get();
        if (activity != null) {
            Bundle params = new Bundle();
            params.putString(StringDecoder.StringDecryptor.decrypt("", ""), eventName);
            params.putString(StringDecoder.StringDecryptor.decrypt("", ""), StringDecoder.StringDecryptor.decrypt("", ""));

            AppEventsLogger fbLogger = SdkManager.facebookLogger;
            if (fbLogger != null) {
                fbLogger.logEvent(StringDecoder.StringDecryptor.decrypt("", ""), value, params);
            }
        }

        String message = AppendToString.appendToString("", "",
                new StringBuilder()
                        .append(StringDecoder.StringDecryptor.decrypt("", "")).append(value));
        DebugLog.logDebug(DebugLog.TAG, message);
    }

    // The name AdRevenueReporter calls it by.
    public static void logImpression(int adType, double revenue) {
        logValueEvent(adType, revenue);
    }
}
