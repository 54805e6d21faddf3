/*
 * Asks the Play in-app review API for a review and falls back to opening a store page.
 * requestReview starts a request, and when that request succeeds, the returned ReviewInfo is used
 * to launch the review flow. If either the request or the launched flow fails, the store page is
 * opened instead. If starting that activity throws, the error is logged and reported to
 * SdkManager's listener when one is set.
 */
package review

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.analytics.DebugLog
import app.util.StringDecoder
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import sdk.core.SdkManager

internal object InAppReview {
    internal fun onReviewFlowComplete(task: Task<*>) {
        if (task.isSuccessful) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.decrypt("", ""))
        }
    }

    internal fun onReviewError(activity: Activity, e: Exception) {
        DebugLog.logDebug(DebugLog.TAG, StringDecoder.decrypt("", "") + e.localizedMessage)
        openStorePage(activity)
    }

    internal fun onReviewFlowLaunched(manager: ReviewManager, activity: Activity, task: Task<*>) {
        if (task.isSuccessful) {
            // The cast relies on a successful requestReviewFlow task carrying a ReviewInfo. An
            // unsuccessful completion launches nothing here and leaves the failure listener to
            // act.
            val reviewInfo = task.result as ReviewInfo
            val flow = manager.launchReviewFlow(activity, reviewInfo)
            flow.addOnCompleteListener { onReviewFlowComplete(it) }
            flow.addOnFailureListener { onReviewError(activity, it) }
        }
    }

    internal fun onRequestError(activity: Activity, e: Exception) {
        DebugLog.logDebug(DebugLog.TAG, StringDecoder.decrypt("", "") + e.localizedMessage)
        openStorePage(activity)
    }

    @JvmStatic
    internal fun requestReview(activity: Activity) {
        val manager = ReviewManagerFactory.create(activity)
        val request = manager.requestReviewFlow()

        // Both listeners run when the request fails. The complete listener then does nothing
        // because the task is unsuccessful, so only onRequestError reacts.
        request.addOnCompleteListener { task -> onReviewFlowLaunched(manager, activity, task) }
        request.addOnFailureListener { exception ->
            onRequestError(activity, exception)
        }
    }

    internal fun openStorePage(activity: Activity) {
        DebugLog.logDebug(DebugLog.TAG, StringDecoder.decrypt("", ""))
        try {
            val intent = Intent(StringDecoder.decrypt("", "")).apply {
                data = Uri.parse(StringDecoder.decrypt("", "") + activity.packageName)
                setPackage(StringDecoder.decrypt("", ""))
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            DebugLog.logDebug(DebugLog.TAG, StringDecoder.decrypt("", "") + e.localizedMessage)
            SdkManager.sdkListener?.onReviewTriggerFail(StringDecoder.decrypt("", ""))
        }
    }
}
