/*
 * Keeps NetworkMonitor's availability flag current from platform connectivity callbacks. On the
 * first availability after being offline, it syncs ad strategies and then branches on the stored
 * id. With no id it retries login; otherwise it loads strategies, fetches ad strategies and
 * fetches the report config for that id. Finally it shows the ad adapter if that is not yet
 * initialized. On loss it rechecks the active network and reports offline only when no connected,
 * available network remains.
 */
package ack

import ads.levelplay.LevelPlayAdapter
import android.net.ConnectivityManager
import android.net.Network
import android.os.Handler
import android.os.Looper
import app.analytics.DebugLog
import app.analytics.MmkvStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import sdk.core.SdkManager

class NetworkStateCallback : ConnectivityManager.NetworkCallback() {
    // postValue sets the flag only later on the main thread: until then a second onAvailable must not pass too
    @Volatile
    private var availablePosted = false

    override fun onAvailable(network: Network) {
        // This requires networkAvailable to already hold a value, since otherwise the !! throws,
        // and it lets the startup sequence run once per offline-to-online change.
        if (!NetworkMonitor.networkAvailable.value!! && !availablePosted) {
            availablePosted = true
            NetworkMonitor.networkAvailable.postValue(true)
            // The reset is queued on the main looper after postValue's own update, so it runs only
            // after the posted true is visible to the check above.
            Handler(Looper.getMainLooper()).post { availablePosted = false }
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))

            AdStrategyManager.syncStrategies()

            val uuid = MmkvStore.getString(StringDecoder.StringDecryptor.decrypt("", ""), "")
            if (uuid.isBlank()) {
                CoroutineScope(Dispatchers.Main).launch {
                    LoginRetryCoroutine().invoke(this)
                }
            } else {
                // The flag is set before the launch, so a quick repeat callback sees it and does
                // not start a second load.
                if (!StrategyManager.loading) {
                    StrategyManager.loading = true
                    CoroutineScope(Dispatchers.Main).launch {
                        StrategyLoader(uuid).load()
                    }
                } else {
                    DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
                }

                AdStrategyManager.fetchStrategies(uuid)

                app.report.EventReporter.scope.launch {
                    app.report.fetchReportConfig()
                }
            }

            val activity = SdkManager.activityRef.get()
            val adUnitId = LevelPlayAdapter.label
            // The adapter is shown only when it is uninitialized, an activity is still referenced
            // and the label is non-blank.
            if (!LevelPlayAdapter.initialized && activity != null && !adUnitId.isNullOrBlank()) {
                LevelPlayAdapter.show(activity, adUnitId)
            }
        }
    }

    override fun onLost(network: Network) {
        val activeNetworkInfo = (SdkManager.getApplication().getSystemService(StringDecoder.StringDecryptor.decrypt("", "")) as ConnectivityManager).activeNetworkInfo

        // onLost can fire for one network while another stays active, so true is posted again in
        // that case.
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected) {
            val currentNetworkInfo = (SdkManager.getApplication().getSystemService(StringDecoder.StringDecryptor.decrypt("", "")) as ConnectivityManager).activeNetworkInfo
            if (currentNetworkInfo != null && currentNetworkInfo.isAvailable) {
                DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
                NetworkMonitor.networkAvailable.postValue(true)
                return
            }
        }
        DebugLog.logDebug(DebugLog.TAG, StringDecoder.StringDecryptor.decrypt("", ""))
        NetworkMonitor.networkAvailable.postValue(false)
    }
}
