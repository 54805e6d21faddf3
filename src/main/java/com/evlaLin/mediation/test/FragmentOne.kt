/*
 * Fills a diagnostic screen with facts about the host app, the device and the SDK configuration,
 * and wires buttons that copy some of those values or override the Adjust attribution fields.
 * onCreateView inflates the layout, and onViewCreated then reads each source in turn and writes
 * the results into TextViews. The sources are class lookups, package info, APK scans, the loaded
 * SDKConfig, Adjust, Facebook and manifest metadata. The companion functions are the click
 * handlers and formatters that onViewCreated attaches; they get the root view or a Context as
 * arguments and keep no state of their own. Adjust overrides are written to MmkvStore, and the
 * edit fields are refilled from EvlaLinSdk getters.
 */
package com.evlaLin.mediation.test

import strings.StringDecryptor
import app.analytics.ApkAlignmentChecker
import app.analytics.ApkEntryChecker
import app.analytics.AppInfo
import app.analytics.DebugLog
import app.analytics.DeviceIdentity
import app.analytics.GsonHolder
import app.analytics.MmkvStore
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.facebook.FacebookSdk
import com.evlaLin.mediation.R
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.AdPosBean
import com.evlaLin.mediation.sdk.bean.SDKConfig
import sdk.core.AppendStringToBuilder
import sdk.core.SdkManager

/**
 * Has no fields, so every label is recomputed from its source each time the view is created;
 * leaving and returning to the screen rereads the configuration.
 */
class FragmentOne : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself; passing true would attach it twice.
        return inflater.inflate(R.layout.wsdk_fragment_one, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Returns early when the fragment is no longer attached, since every lookup below needs a
        // Context.
        val context = context ?: return

        // Both class lookups must succeed for the flag to be true; the first missing class throws,
        // the catch turns that into false, and so a library with only one of the two classes also
        // reports false.
        val hasAppLove = try {
            StringDecryptor.decrypt("", "").let {
                Class.forName(it)
            }
            StringDecryptor.decrypt("", "").let {
                Class.forName(it)
            }
            true
        } catch (e: Exception) {
            DebugLog.logError(StringDecryptor.decrypt("", ""))
            false
        }
        DebugLog.logDebug(StringDecryptor.decrypt("", "") + hasAppLove)
        view.findViewById<TextView>(R.id.tv_ad_appic_status).text =
            if (hasAppLove) StringDecryptor.decrypt("", "") else StringDecryptor.decrypt("", "")

        //SDK
        view.findViewById<TextView>(R.id.tv_sdk_version).text =
            EvlaLinSdk.getSDKVersionName(context)

        //当前应用
        view.findViewById<TextView>(R.id.tv_app_name).text =
            AppInfo.getAppName(context)

        // versionName can be null, and the template then prints the word null, so the label reads
        // like null(12) instead of 1.2.0(12).
        val versionName = try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            null
        }
        view.findViewById<TextView>(R.id.tv_app_version).text =
            "$versionName(${
                AppInfo.getVersionCode(context)
            })"

        view.findViewById<TextView>(R.id.tv_package).text =
            context.packageName
        // The click listener passes the clicked button along, and the copy goes through
        // AppInfo.copyToClipboard with a decrypted clip label.
        view.findViewById<Button>(R.id.bt_package_copy).setOnClickListener {
            copyPackageName(context, it)
        }

        view.findViewById<TextView>(R.id.tv_app_size).text =
            "${AppInfo.getApkSizeMb(context)}" + StringDecryptor.decrypt("", "")

        // Checks four APK entry directories in a fixed order and adds one label for each that
        // exists; toString renders the list as [a, b], or as [] when none match.
        view.findViewById<TextView>(R.id.tv_app_arch).text =
            arrayListOf<String>().apply {
                if (ApkEntryChecker.hasApkEntryDir(
                        context,
                        StringDecryptor.decrypt("", "")
                    )
                ) add(StringDecryptor.decrypt("", ""))
                if (ApkEntryChecker.hasApkEntryDir(
                        context,
                        StringDecryptor.decrypt("", "")
                    )
                ) add(StringDecryptor.decrypt("", ""))
                if (ApkEntryChecker.hasApkEntryDir(
                        context,
                        StringDecryptor.decrypt("", "")
                    )
                ) add(StringDecryptor.decrypt("", ""))
                if (ApkEntryChecker.hasApkEntryDir(
                        context,
                        StringDecryptor.decrypt("", "")
                    )
                ) add(StringDecryptor.decrypt("", ""))
            }.toString()

        // The scan result carries a collection of entry names in second and a per-entry value map
        // in firstMap. An empty collection puts a success text on the label. Otherwise each listed
        // entry is logged with its mapped value, and the whole collection is appended to the
        // label, closed with a parenthesis.
        ApkAlignmentChecker.scanApk(context).also { alignment ->
            if (alignment.second.isEmpty()) {
                DebugLog.logDebug(StringDecryptor.decrypt("", ""))
                view.findViewById<TextView>(R.id.tv_app_16_page_size).text =
                    StringDecryptor.decrypt("", "")
            } else {
                DebugLog.logError(StringDecryptor.decrypt("", ""))
                for (entryName in alignment.second) {
                    // Each log line starts from a fresh builder seeded with the entry name; if the
                    // map has no value for that name, StringBuilder appends the text null.
                    AppendStringToBuilder.append("", "", StringBuilder(), entryName)
                        .append(StringDecryptor.decrypt("", ""))
                        .append(alignment.firstMap[entryName])
                        .toString()
                        .apply { DebugLog.logError(this) }
                }
                view.findViewById<TextView>(R.id.tv_app_16_page_size).text =
                    StringDecryptor.decrypt("", "") + alignment.second + ')'
            }
        }

        view.findViewById<TextView>(R.id.tv_app_target).text =
            AppInfo.getTargetSdkVersion(context).toString()
        view.findViewById<TextView>(R.id.tv_app_min).text =
            AppInfo.getMinSdkVersion(context).toString()
        // The compile SDK label is a fixed decrypted text and is not read from the installed
        // package.
        view.findViewById<TextView>(R.id.tv_app_compile).text =
            StringDecryptor.decrypt("", "")

        //设备信息
        view.findViewById<TextView>(R.id.tv_gaid).text = DeviceIdentity.getDeviceIdentifier()

        // Copies the same identifier shown in the label above, read again at click time.
        view.findViewById<Button>(R.id.tv_gaid_copy).setOnClickListener {
            copyGaid(context, it)
        }

        // Every configuration-based label and button below is set only when loadConfig returns
        // non-null; otherwise those views keep their layout defaults and the config copy buttons
        // get no listener.
        SdkManager.loadConfig()?.also { config ->
            view.findViewById<TextView>(R.id.tv_sdk_sign).text =
                config.sdk_sign.joinToString(separator = "\n\n", transform = { toSignText(it) })

            view.findViewById<Button>(R.id.bt_copy_sdk_config).setOnClickListener {
                copySdkConfig(context, config, it)
            }

            //MMP
            view.findViewById<TextView>(R.id.tv_platform_id).text = config.sdk_app_id
            view.findViewById<Button>(R.id.bt_app_id_copy).setOnClickListener {
                copyPlatformId(context, config, it)
            }

            // ta_config is nullable, so a missing section sets null text, which a TextView shows
            // as empty.
            view.findViewById<TextView>(R.id.tv_ta_app_id).text =
                config.ta_config?.app_id
            view.findViewById<TextView>(R.id.tv_ta_url).text =
                config.ta_config?.server_url

            view.findViewById<TextView>(R.id.tv_adjust_app_token).text =
                config.adjust_config.app_token
            view.findViewById<TextView>(R.id.tv_adjust_iap_token).text =
                config.adjust_config.sdk_iap_revenue_token

            //Adjust用户属性
            Adjust.getAttribution { showAdjustAttribution(view, it) }
            // The attribution callback fills the attribution label and the four edit fields; the
            // two buttons here then save those fields or reset them.
            view.findViewById<Button>(R.id.bt_fix_adjust_info).setOnClickListener {
                saveAdjustInfo(view, it)
            }
            view.findViewById<Button>(R.id.bt_recovery_adjust_info).setOnClickListener {
                resetAdjustInfo(view, it)
            }


            //FB
            view.findViewById<TextView>(R.id.tv_fb_status).text =
                if (FacebookSdk.isInitialized()) StringDecryptor.decrypt("", "") else StringDecryptor.decrypt("", "")
            // Facebook values come from manifest meta-data keys rather than from SDKConfig, so
            // they show what is packaged even if the config differs.
            view.findViewById<TextView>(R.id.tv_fb_appid).text =
                AppInfo.getMetaData(context, StringDecryptor.decrypt("", ""))
            view.findViewById<TextView>(R.id.tv_fb_scheme).text =
                AppInfo.getMetaData(context, StringDecryptor.decrypt("", ""))
            view.findViewById<TextView>(R.id.tv_fb_client_token).text =
                AppInfo.getMetaData(context, StringDecryptor.decrypt("", ""))

            //Max
            view.findViewById<TextView>(R.id.tv_is_app_id).text =
                config.ad_config.is_appKey
            view.findViewById<TextView>(R.id.tv_max_sdk_key).text =
                config.ad_config.max_appKey
            view.findViewById<TextView>(R.id.tv_max_review_key).text =
                config.ad_config.max_review_api_key

            //Admob
            view.findViewById<TextView>(R.id.tv_admob_appid).text =
                AppInfo.getMetaData(context, StringDecryptor.decrypt("", ""))

            //广告位
            view.findViewById<TextView>(R.id.tv_ad_rv_pos).text =
                config.ad_config.rewardIds?.joinToString(separator = StringDecryptor.decrypt("", ""), transform = { toRewardPosText(it) }) ?: ""
            // Each position list is nullable and shows an empty label when missing; entries are
            // formatted as position(type) and joined with a decrypted separator.
            view.findViewById<TextView>(R.id.tv_ad_inter_pos).text =
                config.ad_config.interIds?.joinToString(separator = StringDecryptor.decrypt("", ""), transform = { toInterPosText(it) }) ?: ""
            view.findViewById<TextView>(R.id.tv_ad_splash_pos).text =
                config.ad_config.splashIds?.joinToString(separator = StringDecryptor.decrypt("", ""), transform = { toSplashPosText(it) }) ?: ""
            view.findViewById<TextView>(R.id.tv_ad_banner_pos).text =
                config.ad_config.bannerIds?.joinToString(separator = StringDecryptor.decrypt("", ""), transform = { toBannerPosText(it) }) ?: ""
            view.findViewById<TextView>(R.id.tv_ad_native_pos).text =
                config.ad_config.nativeIds?.joinToString(separator = StringDecryptor.decrypt("", ""), transform = { toNativePosText(it) }) ?: ""
        }
    }

    companion object {
        /**
         * The decrypted string is the clip label and the package name is the clip text.
         */
        fun copyPackageName(context: Context, view: View) {
            StringDecryptor.decrypt("", "")
                .let { key ->
                    AppInfo.copyToClipboard(context, key, context.packageName)
                }
        }

        /**
         * A null identifier is copied as an empty string instead of skipping the copy.
         */
        fun copyGaid(context: Context, view: View) {
            StringDecryptor.decrypt("", "")
                .let { key ->
                    AppInfo.copyToClipboard(
                        context,
                        key,
                        DeviceIdentity.getDeviceIdentifier() ?: ""
                    )
                }
        }

        /**
         * Passes each signature through unchanged, so joinToString shows the raw text.
         */
        private fun toSignText(it: String): CharSequence = it

        /**
         * Serializes the whole config through GsonHolder; if that yields null, an empty clip is
         * copied.
         */
        fun copySdkConfig(context: Context, config: SDKConfig, view: View) {
            StringDecryptor.decrypt("", "")
                .let { key ->
                    AppInfo.copyToClipboard(
                        context,
                        key,
                        GsonHolder.toJson(config) ?: ""
                    )
                }
        }

        /**
         * Copies only sdk_app_id, the same value shown in the platform id label.
         */
        fun copyPlatformId(context: Context, config: SDKConfig, view: View) {
            StringDecryptor.decrypt("", "")
                .let { key -> AppInfo.copyToClipboard(context, key, config.sdk_app_id) }
        }

        /**
         * Shows the attribution's toString, then refills the four fields from EvlaLinSdk getters,
         * the same refill resetAdjustInfo performs after clearing.
         */
        fun showAdjustAttribution(view: View, attribution: AdjustAttribution) {
            view.findViewById<TextView>(R.id.tv_adjust_attribution).text =
                attribution.toString()
            view.findViewById<EditText>(R.id.et_adjust_network).setText(EvlaLinSdk.getNetwork())
            view.findViewById<EditText>(R.id.et_adjust_campaign).setText(EvlaLinSdk.getCampaign())
            view.findViewById<EditText>(R.id.et_adjust_adgroup).setText(EvlaLinSdk.getAdgroup())
            view.findViewById<EditText>(R.id.et_adjust_creative).setText(EvlaLinSdk.getCreative())
        }

        /**
         * Stores the four field texts, each trimmed first, so "  abc " is saved as abc and
         * whitespace-only input is saved as an empty string.
         */
        fun saveAdjustInfo(view: View, it: View) {
            MmkvStore.putString(
                StringDecryptor.decrypt("", ""),
                view.findViewById<EditText>(R.id.et_adjust_network).text.toString().trim()
            )
            MmkvStore.putString(
                StringDecryptor.decrypt("", ""),
                view.findViewById<EditText>(R.id.et_adjust_campaign).text.toString().trim()
            )
            MmkvStore.putString(
                StringDecryptor.decrypt("", ""),
                view.findViewById<EditText>(R.id.et_adjust_adgroup).text.toString().trim()
            )
            MmkvStore.putString(
                StringDecryptor.decrypt("", ""),
                view.findViewById<EditText>(R.id.et_adjust_creative).text.toString().trim()
            )
            val message = StringDecryptor.decrypt("", "")
            // The toast uses the application from SdkManager rather than the fragment's context,
            // and a blank message shows no toast at all.
            if (message.isNotBlank()) {
                Toast.makeText(SdkManager.getApplication(), message, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Writes empty strings under four keys, then refills the fields from EvlaLinSdk getters so
         * they show whatever those getters report after the clear.
         */
        fun resetAdjustInfo(view: View, it: View) {
            MmkvStore.putString(
                StringDecryptor.decrypt("", ""), ""
            )
            MmkvStore.putString(
                StringDecryptor.decrypt("", ""), ""
            )
            MmkvStore.putString(
                StringDecryptor.decrypt("", ""), ""
            )
            MmkvStore.putString(
                StringDecryptor.decrypt("", ""), ""
            )
            view.findViewById<EditText>(R.id.et_adjust_network).setText(EvlaLinSdk.getNetwork())
            view.findViewById<EditText>(R.id.et_adjust_campaign).setText(EvlaLinSdk.getCampaign())
            view.findViewById<EditText>(R.id.et_adjust_adgroup).setText(EvlaLinSdk.getAdgroup())
            view.findViewById<EditText>(R.id.et_adjust_creative).setText(EvlaLinSdk.getCreative())
            // Same rule as in saveAdjustInfo: the confirmation toast appears only for a non-blank
            // message.
            val message = StringDecryptor.decrypt("", "")
            if (message.isNotBlank()) {
                Toast.makeText(SdkManager.getApplication(), message, Toast.LENGTH_SHORT).show()
            }
        }

        /**
         * Formats a position as ad_pos followed by ad_type in parentheses, e.g. ad_pos home with
         * ad_type 1 gives home(1); the four formatters below use the same format.
         */
        private fun toRewardPosText(it: AdPosBean): CharSequence =
            "${it.ad_pos}(${it.ad_type})"

        private fun toInterPosText(it: AdPosBean): CharSequence =
            "${it.ad_pos}(${it.ad_type})"

        private fun toSplashPosText(it: AdPosBean): CharSequence =
            "${it.ad_pos}(${it.ad_type})"

        private fun toBannerPosText(it: AdPosBean): CharSequence =
            "${it.ad_pos}(${it.ad_type})"

        private fun toNativePosText(it: AdPosBean): CharSequence =
            "${it.ad_pos}(${it.ad_type})"
    }
}
