/*
 * Holds the banner placement that subclasses can read when loading a banner; it is Bottom until
 * changed.
 */
package peldero

import com.evlaLin.mediation.sdk.enums.BannerPosition

abstract class BannerAdBase : AdLoader() {
    
    // 横幅广告位置
    @JvmField
    var bannerPosition = BannerPosition.Bottom
    
    abstract fun loadAd(adUnitId: String)
    
    /**
     * 设置横幅广告位置
     */
    fun setBannerPosition(position: BannerPosition) {
        bannerPosition = position
    }
}
