/*
 * Builds a test screen for billing and device features. It shows the billing state, fills three
 * product spinners from PurchaseReporter.productInfos grouped by SkuProductType, and wires buttons
 * to EvlaLinSdk purchase, subscribe, vibration and review calls and to a logging switch. All
 * wiring happens once in populateBillingViews, which onViewCreated calls after onCreateView has
 * inflated the layout. Purchase buttons need both selectedProductId and the activity that
 * TestPanelActivity stores in SdkManager.cachedContextRef during onCreate and clears in onDestroy.
 * The status texts are read only when the view is created and are not refreshed later.
 */
package com.evlaLin.mediation.test

import strings.StringDecryptor
import app.billing.PurchaseReporter
import sdk.core.SdkManager
import ui.listeners.ProductSpinnerListener
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.CheckBox
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.enums.SkuProductType

class FragmentThree : Fragment() {

    companion object {

        @JvmField
        var fragmentCount = 0
    }

    @JvmField
    var selectedProductId: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.wsdk_fragment_three, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        populateBillingViews(view)
    }

    fun populateBillingViews(view: View) {
        // If the fragment is no longer attached, nothing is populated and the views keep their
        // layout defaults.
        val context = context ?: return

        val tvBillingNeed = view.findViewById<TextView>(R.id.tv_billing_need)
        tvBillingNeed.text = if (PurchaseReporter.initialized) StringDecryptor.decrypt("", "") else StringDecryptor.decrypt("", "")

        val tvBillingServiceStatus = view.findViewById<TextView>(R.id.tv_billing_service_status)
        // The result is true only when processing is true, callback is non-null and it reports
        // ready; a null callback counts as not ready.
        val billingReady = if (PurchaseReporter.processing) PurchaseReporter.callback?.isBillingReady() == true else false
        tvBillingServiceStatus.text = if (billingReady) StringDecryptor.decrypt("", "") else StringDecryptor.decrypt("", "")

        val productInfoList = PurchaseReporter.productInfos

        // ArrayAdapter shows each product by its toString(); an empty group gives an empty
        // spinner.
        val consumptions = productInfoList.filter { it.skuProductType == SkuProductType.CONSUMABLE }.map { it.product }
        val spConsumeProduct = view.findViewById<Spinner>(R.id.sp_consume_product)
        val consumeAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, consumptions)
        consumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spConsumeProduct.adapter = consumeAdapter
        // Each spinner gets its own listener instance, and each one is handed this fragment.
        spConsumeProduct.onItemSelectedListener = ProductSpinnerListener(this)

        val nonConsumptions = productInfoList.filter { it.skuProductType == SkuProductType.NON_CONSUMABLE }.map { it.product }
        val spNonConsumeProduct = view.findViewById<Spinner>(R.id.sp_non_consume_product)
        val nonConsumeAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, nonConsumptions)
        nonConsumeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spNonConsumeProduct.adapter = nonConsumeAdapter
        spNonConsumeProduct.onItemSelectedListener = ProductSpinnerListener(this)

        val subscriptions = productInfoList.filter { it.skuProductType == SkuProductType.SUBSCRIPTION }.map { it.product }
        val spSubProduct = view.findViewById<Spinner>(R.id.sp_sub_product)
        val subAdapter = ArrayAdapter(context, android.R.layout.simple_spinner_item, subscriptions)
        subAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spSubProduct.adapter = subAdapter
        spSubProduct.onItemSelectedListener = ProductSpinnerListener(this)

        // Purchases run on the activity cached by the test panel
        val tvConsumePurchase = view.findViewById<TextView>(R.id.tv_consume_purchase)
        tvConsumePurchase.setOnClickListener {
            // This is a SoftReference, so get() returns null after onDestroy clears it or after
            // the collector reclaims it, and the click is then ignored.
            val activity = SdkManager.cachedContextRef.get()
            if (activity == null) {
                return@setOnClickListener
            }
            val productId = selectedProductId
            if (productId == null) {
                return@setOnClickListener
            }
            EvlaLinSdk.purchase(activity, productId)
        }

        val tvNonConsumePurchase = view.findViewById<TextView>(R.id.tv_non_consume_purchase)
        tvNonConsumePurchase.setOnClickListener {
            val activity = SdkManager.cachedContextRef.get()
            if (activity == null) {
                return@setOnClickListener
            }
            val productId = selectedProductId
            if (productId == null) {
                return@setOnClickListener
            }
            EvlaLinSdk.purchase(activity, productId)
        }

        val tvSubPurchase = view.findViewById<TextView>(R.id.tv_sub_purchase)
        tvSubPurchase.setOnClickListener {
            val activity = SdkManager.cachedContextRef.get()
            if (activity == null) {
                return@setOnClickListener
            }
            val productId = selectedProductId
            if (productId == null) {
                return@setOnClickListener
            }
            // Same checks as the two purchase buttons, but the subscription flow is started
            // instead.
            EvlaLinSdk.subscribe(activity, productId)
        }

        val etVibrateShortTime = view.findViewById<EditText>(R.id.et_vibrate_short_time)
        val etVibrateShortAmplitude = view.findViewById<EditText>(R.id.et_vibrate_short_amplitude)
        val btVibrateShort = view.findViewById<View>(R.id.bt_vibrate_short)
        // Empty fields show a toast, while text that fails to parse returns with no message; for
        // example, " 200 " trims to 200, but "2a" gives null and nothing is called.
        btVibrateShort.setOnClickListener {
            val timingStr = etVibrateShortTime.text.toString()
            if (TextUtils.isEmpty(timingStr)) {
                Toast.makeText(context, StringDecryptor.decrypt("", ""), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val amplitudeStr = etVibrateShortAmplitude.text.toString()
            if (TextUtils.isEmpty(amplitudeStr)) {
                Toast.makeText(context, StringDecryptor.decrypt("", ""), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val timing = timingStr.trim().toLongOrNull() ?: return@setOnClickListener
            val amplitude = amplitudeStr.trim().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.vibrate(timing, amplitude)
        }

        val etVibrateLongPattern = view.findViewById<EditText>(R.id.et_vibrate_long_pattern)
        val etVibrateLongAmplitudes = view.findViewById<EditText>(R.id.et_vibrate_long_amplitudes)
        val etVibrateLongRepeat = view.findViewById<EditText>(R.id.et_vibrate_long_isRepeat)
        val btVibrateLong = view.findViewById<View>(R.id.bt_vibrate_long)
        btVibrateLong.setOnClickListener {
            val patternStr = etVibrateLongPattern.text.toString()
            if (TextUtils.isEmpty(patternStr)) {
                Toast.makeText(context, StringDecryptor.decrypt("", ""), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val amplitudesStr = etVibrateLongAmplitudes.text.toString()
            if (TextUtils.isEmpty(amplitudesStr)) {
                Toast.makeText(context, StringDecryptor.decrypt("", ""), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val repeatStr = etVibrateLongRepeat.text.toString()
            if (TextUtils.isEmpty(repeatStr)) {
                Toast.makeText(context, StringDecryptor.decrypt("", ""), Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            // The return inside map leaves the whole click handler because map is inline, so a
            // single bad piece such as "x" in the list cancels the call entirely.
            val pattern = patternStr.split(StringDecryptor.decrypt("", "")).map { it.trim().toLongOrNull() ?: return@setOnClickListener }.toLongArray()
            val amplitudes = amplitudesStr.split(StringDecryptor.decrypt("", "")).map { it.trim().toIntOrNull() ?: return@setOnClickListener }.toIntArray()
            // The repeat value is passed on as the parsed Int, with no range check here.
            val isRepeat = repeatStr.trim().toIntOrNull() ?: return@setOnClickListener
            EvlaLinSdk.vibratePattern(pattern, amplitudes, isRepeat)
        }

        val btCancelVibrate = view.findViewById<View>(R.id.bt_cancel_vibrate)
        btCancelVibrate.setOnClickListener {
            EvlaLinSdk.vibrateCancel()
        }

        val btReview = view.findViewById<View>(R.id.bt_review)
        btReview.setOnClickListener {
            // Unlike the purchase buttons, this uses the fragment's host activity and does nothing
            // while the fragment is detached.
            EvlaLinSdk.requestReview(activity ?: return@setOnClickListener)
        }

        val chkLog = view.findViewById<CheckBox>(R.id.cb_log)
        // The checkbox starts from the current flag, and each toggle writes straight back to
        // SdkManager.verboseLog.
        chkLog.isChecked = SdkManager.verboseLog
        chkLog.setOnCheckedChangeListener { _, isChecked ->
            SdkManager.verboseLog = isChecked
        }
    }
}
