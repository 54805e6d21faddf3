/*
 * Tracks whether an internet-capable network exists in a LiveData flag. The flag is seeded from
 * the active network at start, then updated by a NetworkStateCallback registered with the system
 * ConnectivityManager. The monitoring flag makes repeated starts no-ops and limits stopMonitoring
 * to a callback that was registered.
 */
package ack

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import androidx.lifecycle.MutableLiveData
import codec.StringCodec
import sdk.core.SdkManager
import app.analytics.DebugLog

object NetworkMonitor {
    // 网络状态
    val networkAvailable = MutableLiveData<Boolean>().apply { value = true }
    /**
     * Kept so that stopping unregisters from the same manager.
     */
    var connectivityManager: ConnectivityManager? = null
    var networkCallback: NetworkStateCallback? = null
    var monitoring: Boolean = false


    // 开始监听
    fun startMonitoring() {
        // Prevents a second callback registration while one is active.
        if (monitoring) return
        connectivityManager =
            SdkManager.getApplication()
                .getSystemService(StringCodec.decode("", "")) as ConnectivityManager

        val network: android.net.Network? = connectivityManager?.activeNetwork
        val capabilities = network?.let {  connectivityManager?.getNetworkCapabilities(it) }
        // No active network or missing capabilities counts as offline; postValue delivers the
        // value later on the main thread.
        if (capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) {
            networkAvailable.postValue(true)
        } else {
            networkAvailable.postValue(false)
        }
        // The transports are alternatives: internet plus any one of these matches.
        val networkRequest =
            NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)          // Wi-Fi
                .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)      // 4G/5G
                .addTransportType(NetworkCapabilities.TRANSPORT_ETHERNET)      // 以太网
                .addTransportType(NetworkCapabilities.TRANSPORT_VPN)           // VPN
                .build()

        networkCallback = NetworkStateCallback()
        connectivityManager?.registerNetworkCallback(networkRequest, networkCallback!!)
        monitoring = true
    }

    // 停止监听
    fun stopMonitoring() {

        try {
            if (networkCallback != null&&monitoring) {
                // Cleared before unregistering, so a thrown error still allows a later restart.
                monitoring = false
                connectivityManager?.unregisterNetworkCallback(networkCallback!!)
            }
        } catch (e: Exception) {
            DebugLog.logDebug(DebugLog.TAG, StringCodec.decode("", "") + e.message)
        }
    }

}
