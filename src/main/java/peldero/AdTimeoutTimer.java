/*
 * Counts down a load timeout and, on expiry, moves the linked AdLoader from LOADING to TIMEOUT; a
 * loader in any other state is left as it is.
 */
package peldero;

import android.os.CountDownTimer;

//广告请求超时计时
public final class AdTimeoutTimer extends CountDownTimer {

    public final AdLoader adUnit;

    public AdTimeoutTimer(AdLoader adUnit, long timeoutMillis) {
        super(timeoutMillis, 1000L);  //回调间隔 1s
        this.adUnit = adUnit;
    }

    /**
     * Ticks are ignored, so only expiry matters.
     */
    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        AdLoader adUnit = this.adUnit;
        if (adUnit.state == LoadState.LOADING) { //状态为加载中
            adUnit.setState(LoadState.TIMEOUT);
        }
    }
}
