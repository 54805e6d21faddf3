/*
 * Forwards StrategyManager's selected strategies to the SDK listener, and does nothing when no
 * listener is set.
 */
package ack

import sdk.core.SdkManager

class GameStrategyNotifier {
    suspend fun notifyUpdate() {
        SdkManager.sdkListener?.onGameStrategyUpdate(false, StrategyManager.selectedStrategies)
    }
}
