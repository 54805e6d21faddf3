/*
 * Passes StrategyManager's selected strategies to the SDK listener, if one is set, as a successful
 * update.
 */
package ack

import sdk.core.SdkManager

class GameStrategyUpdateCallback {
    fun notifyUpdate() {
        val sdkListener = SdkManager.sdkListener
        sdkListener?.onGameStrategyUpdate(true, StrategyManager.selectedStrategies)
    }
}
