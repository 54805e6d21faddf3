/*
 * Picks one strategy per game scene for the install's attribution channel and reports the
 * resulting set. fetchStrategies gets the channel from a cached Adjust network or an asynchronous
 * Adjust attribution callback and passes it to applyStrategies. applyStrategies parses the stored
 * scene configs and keeps one config per scene, then restores or weight-picks a strategy and
 * persists it. sceneConfigs and selectedStrategies are cleared and refilled on each run that finds
 * stored configs, and strategyObserver is told on the main thread whether strategies are usable.
 */
package ack

import android.text.TextUtils
import codec.StringCodec
import com.adjust.sdk.Adjust
import com.adjust.sdk.AdjustAttribution
import com.google.gson.Gson
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types
import com.evlaLin.mediation.sdk.bean.GameStrategy
import com.evlaLin.mediation.sdk.bean.GameStrategyConfig
import sdk.core.SdkManager
import sdk.core.AppendStringToBuilder
import sdk.core.AppendStringToString
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import app.analytics.DebugLog
import app.analytics.MmkvStore
import app.analytics.ThinkingAnalyticsHelper
import app.analytics.WeightedPicker

object StrategyManager {
    val sceneConfigs = mutableMapOf<String, GameStrategyConfig>()
    val selectedStrategies = mutableMapOf<String, GameStrategy>()
    var isStrategiesReady = false
    var loading = false
    var lastFetchTime = 0L

    fun onAttribution(attribution: AdjustAttribution?) {
        // A null attribution or a null network falls back to a decoded default channel name.
        val channel = attribution?.network ?: StringCodec.decode("", "")
        applyStrategies(channel)
    }

    fun fetchStrategies() {
            val cachedNetwork = SdkManager.getAdjustNetwork()
            if (cachedNetwork.isNullOrBlank()) {
                // Attribution arrives later via onAttribution, so applyStrategies may run after
                // this returns.
                Adjust.getAttribution(this::onAttribution)
            } else {
                applyStrategies(cachedNetwork)
            }
    }

    fun applyStrategies(
        channel: String
    ) {
        DebugLog.logDebug(DebugLog.TAG, AppendStringToString.appendStringAsString("", "", StringBuilder(), channel))
        val savedStrategies = MmkvStore.getString(StringCodec.decode("", ""), "")
        // With nothing stored, observers get false and both maps keep whatever a previous run
        // left.
        if (TextUtils.isEmpty(savedStrategies)){
            CoroutineScope(Dispatchers.Main).launch {
                SdkManager.strategyObserver.onNext(false)
            }
            return
        }
        val type = Types.newParameterizedType(List::class.java, GameStrategyConfig::class.java)
        val adapter: JsonAdapter<List<GameStrategyConfig>> = ApiClient.moshi.adapter(type)
        // A null parse result becomes an empty map, which clears both maps and yields an empty id
        // list.
        val json = adapter.fromJson(savedStrategies)
        val variantsByScene = json
            ?.groupBy { it.scene_name }
            ?.toMutableMap()
            ?: mutableMapOf()
        sceneConfigs.clear()
        // Example: configs c1 (channels x), c2 (x, y) and c3 (none) for one scene; channel x gives
        // c2, channel z gives c1.
        variantsByScene.forEach { (task, variants) ->
            println(AppendStringToString.appendStringAsString("", "", StringBuilder(), task))
            // The last config listing the channel wins; otherwise the first one
            val chosen = variants.lastOrNull { it.channels.contains(channel) }
                ?: variants.firstOrNull()
            if (chosen != null) sceneConfigs[task] = chosen
        }

        selectedStrategies.clear()
        // Collect all strategy ids per scene (one per scene)
        val allStrategyIds = mutableListOf<String>()

        // For each scene, select one strategy; prefer the persisted choice, else pick by weight
        sceneConfigs.keys.forEach { scene ->
            // Prefer persisted choice
            val carrier: GameStrategy? = if (sceneConfigs.containsKey(scene)) {
                val strategies = sceneConfigs[scene]?.strategy

                // A scene whose config has no strategies gets no selection and contributes no id.
                if (strategies == null || strategies.isEmpty()) {
                    null
                } else {
                    val storedKey = StringCodec.decode("", "") + scene
                    val storedId = MmkvStore.getString(storedKey, "")
                    // Try to restore persisted choice
                    val restored = if (!storedId.isNullOrBlank()) {
                        strategies.find { it.strategy_id == storedId }?.also {
                            DebugLog.logDebug(DebugLog.TAG, AppendStringToBuilder.appendStringToBuilder("", "", StringBuilder(), scene).append(StringCodec.decode("", "")).append(it).toString())
                        }
                    } else null
                    // Weighted selection when nothing was restored
                    restored ?: run {
                        val weights = strategies.map { it.rate }
                        val seedBase = MmkvStore.getString(StringCodec.decode("", ""), "")
                        // The seed combines a stored base with a digest of the scene name, so each
                        // scene gets its own seed.
                        val seed = seedBase + RequestSigner.digestHex(scene)
                        val index = WeightedPicker.pickWeightedIndex(seed, weights)

                        // An index outside the list yields null, which leaves the scene
                        // unselected.
                        strategies.getOrNull(index)?.also { chosen ->
                            // Persist selection (replace old value)
                            MmkvStore.putString(AppendStringToString.appendStringAsString("", "", StringBuilder(), scene), chosen.strategy_id)
                            DebugLog.logDebug(DebugLog.TAG, AppendStringToBuilder.appendStringToBuilder("", "", StringBuilder(), scene).append(StringCodec.decode("", "")).append(chosen).toString())
                        }
                    }
                }
            } else null
            // Add chosen strategy id (if any) to the flat list
            val chosenId = carrier?.strategy_id
            if (carrier != null && chosenId != null) {
                allStrategyIds.add(chosenId)
                selectedStrategies[scene] = carrier
            }
        }

        // Compare with the previously reported set
        val newIds = allStrategyIds.sorted()
        try  {
            // Save the new strategy ids as a JSON array string
            val newJson = Gson().toJson(newIds)
            // Only a changed set is appended to the analytics user property and saved, and it is
            // saved even when the analytics SDK is unavailable.
            if (newJson != MmkvStore.getString(StringCodec.decode("", ""), "")) {
                val uniqAppendObj = JSONObject()
                val strategyArr = JSONArray()
                newIds.forEach { strategyArr.put(it) }
                uniqAppendObj.put(StringCodec.decode("", ""), strategyArr)
                ThinkingAnalyticsHelper.getSdk()?.user_uniqAppend(uniqAppendObj)
                MmkvStore.putString(StringCodec.decode("", ""), newJson)
            }
        } catch (e : JSONException) {
            e.printStackTrace()
        }
        // Without a listener, the flag records readiness for later reads; with one, readiness is
        // pushed as true on the main thread and the flag stays false.
        if (SdkManager.sdkListener == null) {
            isStrategiesReady = true
        } else {
            isStrategiesReady = false
            CoroutineScope(Dispatchers.Main).launch {
                SdkManager.strategyObserver.onNext(true)
            }
        }

        DebugLog.logDebug(DebugLog.TAG, StringCodec.decode("", ""))
    }
}
