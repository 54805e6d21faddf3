/*
 * Shows a full-screen, dimmed loading dialog whose close button stays hidden for the first eight
 * seconds. A coroutine on the main dispatcher reveals the button after that delay. dismiss cancels
 * that coroutine, so the reveal does not run once the dialog is closed. Tapping the button calls
 * SdkManager.scheduleDismissDialog rather than dismissing the dialog itself.
 */
package dialog

import android.app.Activity
import android.app.Dialog
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import com.evlaLin.mediation.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import sdk.core.SdkManager

class LoadingDialog(activity: Activity, theme: Int) : Dialog(activity,theme) {

    val loadingJob: Job?

    init {
        // Outside taps and the back key cannot close the dialog, so the delayed close button is
        // the user's way out.
        this.setCanceledOnTouchOutside(false)
        this.setCancelable(false)
        setContentView(R.layout.wsdk_loading_dialog)
        val window = this.window
        window?.let {
            it.attributes?.gravity = Gravity.CENTER
            it.attributes.dimAmount = 0.5f
            val lp = it.attributes
            lp.width = WindowManager.LayoutParams.MATCH_PARENT
            lp.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = lp
        }

        findViewById<ImageView>(R.id.iv_close).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_close).setOnClickListener {onCloseClicked(it)}
         // This scope is not bound to the dialog's lifecycle, so the cancel in dismiss is what
         // stops the pending reveal.
         loadingJob = CoroutineScope(Dispatchers.Main).launch {
             delay(8000)
            findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
        }
    }

    override fun dismiss() {
        loadingJob?.cancel()
        super.dismiss()
    }

    companion object {
        fun onCloseClicked(v: View) {
            SdkManager.scheduleDismissDialog()
        }
    }
}
