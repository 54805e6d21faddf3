// Stand-in for the LevelPlay (ironSource) mediation SDK (not the real SDK): only what this project calls.
// init answers its listener on the main thread, with success unless a test asked for failures (failNextInits);
// it keeps metadata and network data it is given, and counts how often the test suite was launched.
package com.unity3d.mediation

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.unity3d.mediation.impression.LevelPlayImpressionData
import com.unity3d.mediation.impression.LevelPlayImpressionDataListener
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

object LevelPlay {
    val metaData = LinkedHashMap<String, String>()
    val networkData = LinkedHashMap<String, JSONObject>()
    var adaptersDebugEnabled = false
    val initRequests = mutableListOf<LevelPlayInitRequest>()

    /** Test hook: how many of the next init calls answer onInitFailed. */
    var failNextInits = 0
    var testSuiteLaunchCount = 0

    private val impressionListeners = CopyOnWriteArrayList<LevelPlayImpressionDataListener>()

    @JvmStatic
    fun init(context: Context, initRequest: LevelPlayInitRequest, listener: LevelPlayInitListener?) {
        initRequests.add(initRequest)
        val fail = failNextInits > 0
        if (fail) failNextInits--
        Handler(Looper.getMainLooper()).post {
            if (fail) {
                listener?.onInitFailed(LevelPlayInitError(1, "init failed"))
            } else {
                listener?.onInitSuccess(LevelPlayConfiguration())
            }
        }
    }

    @JvmStatic
    fun setMetaData(key: String, value: String) {
        metaData[key] = value
    }

    @JvmStatic
    fun setNetworkData(networkKey: String, data: JSONObject) {
        networkData[networkKey] = data
    }

    @JvmStatic
    fun setAdaptersDebug(enabled: Boolean) {
        adaptersDebugEnabled = enabled
    }

    @JvmStatic
    fun addImpressionDataListener(listener: LevelPlayImpressionDataListener) {
        impressionListeners.add(listener)
    }

    @JvmStatic
    fun removeImpressionDataListener(listener: LevelPlayImpressionDataListener) {
        impressionListeners.remove(listener)
    }

    @JvmStatic
    fun launchTestSuite(context: Context) {
        testSuiteLaunchCount++
    }

    /** Used by the stand-in ads at an impression. */
    internal fun reportImpression(adInfo: LevelPlayAdInfo) {
        val data = LevelPlayImpressionData(adInfo.auctionId, adInfo.adNetwork, adInfo.revenue)
        impressionListeners.forEach { it.onImpressionSuccess(data) }
    }
}

class LevelPlayInitRequest private constructor(val appKey: String, val userId: String?) {
    class Builder(private val appKey: String) {
        private var userId: String? = null

        fun withUserId(userId: String?) = apply { this.userId = userId }

        fun build() = LevelPlayInitRequest(appKey, userId)
    }
}

interface LevelPlayInitListener {
    fun onInitFailed(error: LevelPlayInitError)
    fun onInitSuccess(configuration: LevelPlayConfiguration)
}

class LevelPlayInitError(val errorCode: Int, val errorMessage: String)

class LevelPlayConfiguration

class LevelPlayAdError(val adUnitId: String?, val errorCode: Int, val errorMessage: String)

class LevelPlayAdInfo(
    val adUnitId: String,
    val adFormat: String,
    val auctionId: String = java.util.UUID.randomUUID().toString(),
    val adNetwork: String = "ironSource",
    val revenue: Double = 0.01,
    val placementName: String = "DefaultPlacement"
)

class LevelPlayAdSize private constructor(val width: Int, val height: Int) {
    companion object {
        @JvmField val BANNER = LevelPlayAdSize(320, 50)
    }
}
