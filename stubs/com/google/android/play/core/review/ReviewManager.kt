// Stand-in for Play In-App Review (not the real library): no Play Store here; requestReviewFlow answers with a
// ReviewInfo, and launchReviewFlow keeps each launch (activity and ReviewInfo) in `launchedFlows` so tests can
// check; `requestFailure`, which a test may set, makes requestReviewFlow fail with it.
package com.google.android.play.core.review

import android.app.Activity
import android.content.Context
import com.google.android.gms.tasks.Task
import java.util.concurrent.CopyOnWriteArrayList

class ReviewInfo

class ReviewManager(val context: Context) {
    fun requestReviewFlow(): Task<ReviewInfo> =
        ReviewManagerFactory.requestFailure?.let { Task<ReviewInfo>(null, it) } ?: Task(ReviewInfo())

    fun launchReviewFlow(activity: Activity, reviewInfo: ReviewInfo): Task<Void?> {
        ReviewManagerFactory.launchedFlows.add(activity to reviewInfo)
        return Task(null)
    }
}

object ReviewManagerFactory {
    @JvmField
    val launchedFlows = CopyOnWriteArrayList<Pair<Activity, ReviewInfo>>()

    @JvmField
    var requestFailure: Exception? = null

    @JvmStatic
    fun create(context: Context): ReviewManager = ReviewManager(context)
}
