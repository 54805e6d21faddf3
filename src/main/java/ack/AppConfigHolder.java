/*
 * Creates a single eagerly built instance and exposes a static lookup of the SDK app id from the
 * configuration that SdkManager returns, or null when that configuration is null.
 */
package ack;

import strings.StringDecryptor;

import sdk.core.SdkManager;

import com.evlaLin.mediation.sdk.bean.SDKConfig;

//应用配置持有者
public final class AppConfigHolder {

    public static final AppConfigHolder INSTANCE;

    static {
        //解码结果未被使用
        StringDecryptor.decrypt("", "");
        StringDecryptor.decrypt("", "");
        StringDecryptor.decrypt("", "");
        StringDecryptor.decrypt("", "");
        StringDecryptor.decrypt("", "");
        StringDecryptor.decrypt("", "");
        StringDecryptor.decrypt("", "");
        StringDecryptor.decrypt("", "");
        INSTANCE = new AppConfigHolder();
    }

    public static String getSdkAppId() {
        // SdkManager.loadConfig is called on every request and nothing is cached here, so a
        // configuration that appears later is picked up.
        SDKConfig config = SdkManager.loadConfig();
        if (config != null) {
            return config.getSdk_app_id();
        }
        return null;
    }
}
