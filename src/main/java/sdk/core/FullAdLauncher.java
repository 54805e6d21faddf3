/*
 * Starts FullAdActivity from the activity held in SdkManager.activityRef and hands it the callback
 * through the static FullAdActivity.pendingCallback field.
 */
package sdk.core;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Bundle;

import com.evlaLin.mediation.ad.FullAdActivity;

public final class FullAdLauncher {
    public static void launch(PlacementCallback callback) {
        // The callback is stored before the activity check, so it stays set even when no activity
        // is available and nothing is launched.
        FullAdActivity.pendingCallback = callback;
        Activity activity = SdkManager.activityRef.get();
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(activity, FullAdActivity.class);
        // Passing zero resource ids for both animations gives the transition no enter or exit
        // animation.
        Bundle animationBundle = ActivityOptions
                .makeCustomAnimation(activity, 0, 0)
                .toBundle();
        activity.startActivity(intent, animationBundle);
    }
}
