/*
 * Captures a BusinessBean, a RevenueTracker and an Activity at construction. When the callback
 * fires, it logs two debug lines, the second with the bean's name, then asks the tracker to show
 * for that activity using the bean's app key.
 */
package sdk.core;

import android.app.Activity;

import app.analytics.DebugLog;

import peldero.RevenueTracker;

import com.evlaLin.mediation.sdk.bean.BusinessBean;
import com.evlaLin.mediation.sdk.bean.WCallback;

public final class BusinessCallback implements WCallback {
    public final BusinessBean bean;
    public final RevenueTracker loader;
    public final Activity activity;

    public BusinessCallback(BusinessBean bean, RevenueTracker loader, Activity activity) {
        this.bean = bean;
        this.loader = loader;
        this.activity = activity;
    }

    @Override
    public final void onCall(Object obj) {
        ((Boolean) obj).booleanValue();
        DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""));
        DebugLog.logDebug(DebugLog.TAG,
                StringDecoder.StringDecryptor.decrypt("", "") + bean.getName());
        loader.show(activity, bean.getAppKey());
    }
}
