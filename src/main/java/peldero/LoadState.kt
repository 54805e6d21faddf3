/*
 * States of an AdLoader load; AdLoader.state starts at IDLE.
 */
package peldero

// 广告加载状态
enum class LoadState {
    IDLE, LOADING, LOADED, FAILED, TIMEOUT, READY
}
