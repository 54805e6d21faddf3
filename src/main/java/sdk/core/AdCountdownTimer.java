/*
 * Runs a 16-second countdown that does nothing on its one-second ticks. When it finishes, it sets
 * SdkManager.sessionActive and calls SdkManager.checkAndInitAds(false).
 */
package sdk.core;

import android.os.CountDownTimer;

public final class AdCountdownTimer extends CountDownTimer {

    public AdCountdownTimer() {
        super(16000L, 1000L);
    }

    @Override
    public final void onTick(long millisUntilFinished) {
    }

    @Override
    public final void onFinish() {
        SdkManager.sessionActive = true;
        SdkManager.checkAndInitAds(false);
    }
}
