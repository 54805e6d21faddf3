/*
 * Stores analytics events in a local database and uploads them to a server in batches on
 * coroutines. Callers hand events to enqueueEvent or saveEvent, and each insert may launch
 * flushPendingEvents at once: this happens when the event name is in the immediate list or the
 * stored count reaches the batch size. A loop started in init also launches it once the report
 * period has passed. flushPendingEvents holds sendLock while it reads all stored rows, re-checks
 * the config and calls sendWithRetry, which builds one JSON body of app, device and attribution
 * fields plus the events and deletes the sent rows only on a code-200 reply. The loop, the insert
 * path and the flush all share lastUploadTime and config.
 */
package app.report

import android.content.pm.PackageManager
import android.os.Build
import app.analytics.AppInfo
import app.analytics.DebugLog
import app.analytics.DeviceIdentity
import app.analytics.GsonHolder
import app.analytics.MmkvStore
import app.analytics.ScreenInfo
import app.analytics.ThinkingAnalyticsHelper
import app.event.dao.EventDao
import ack.AdStrategyManager
import ack.ApiClient
import ack.AppConfigHolder
import ack.JsonPostRequest
import ack.RequestSigner
import app.strings.StringDecoder2
import com.evlaLin.mediation.room.EventDatabase
import com.evlaLin.mediation.sdk.EvlaLinSdk
import com.evlaLin.mediation.sdk.bean.ApiResult
import com.evlaLin.mediation.sdk.bean.Event
import com.evlaLin.mediation.sdk.bean.EventSendResponse
import com.evlaLin.mediation.sdk.bean.ReportConfig
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import sdk.core.AppendIntToBuilder
import sdk.core.SdkManager

/**
 * As a Kotlin object, its init block runs on first access, so the first use of any member opens
 * the database and starts the report loop.
 */
object EventReporter {

    /**
     * Assigned once in init; every insert, read, count and delete of queued events goes through
     * it.
     */
    private val eventDao: EventDao
    /**
     * Serialises flushPendingEvents so two flushes never read and send the same rows together; a
     * Mutex is not reentrant, so code already holding it must not call flushPendingEvents again.
     */
    val sendLock = Mutex()

    // 协程作用域
    val job = SupervisorJob()
    /**
     * IO dispatcher with a SupervisorJob, so a child launch that fails does not cancel the report
     * loop or other uploads.
     */
    val scope = CoroutineScope(Dispatchers.IO + job)

    /**
     * Cached settings, filled by reportLoop only while null and read by saveEvent and
     * flushIfBatchFull; until it is set there are no immediate names and the batch size falls back
     * to 15.
     */
    var config: ReportConfig? = null



    init {
        // 初始化数据库 & DAO
        val db = EventDatabase.getInstance(SdkManager.application).eventDao()
        eventDao = db

        // 启动定时任务（每秒检查一次）
        scope.launch { reportLoop() }
    }

    // 保存事件
    @JvmStatic
    suspend fun saveEvent(event: Event) {
        // The row is written before any upload is triggered, so an event arriving during a running
        // flush stays stored for a later one.
        eventDao.insert(event)
        DebugLog.logDebug(StringDecoder2.decode("", ""), StringDecoder2.decode("", "") + GsonHolder.toJson(event))

        // 检查是否是即时上传事件
        val eventName = event.eventName
        val immediateEvents = config?.immediateEventNames // 获取即时上传事件列表
        // A null config or null list makes this false, so the event falls through to the
        // batch-size check.
        if (immediateEvents?.contains(eventName) == true) {
            // Launched, not awaited, so saveEvent returns without waiting for sendLock or the
            // network.
            scope.launch { flushPendingEvents() } // 立即触发上传
            return
        }

        // 达到批量大小时，立即触发上传
        flushIfBatchFull()
    }

    // 上传待批量事件（供外部调用，须持有 sendLock，经 lockedFlushTask 调用）
    @JvmStatic
    suspend fun uploadPendingEvents() {
        // Sends every stored row in one request, with no batch-size or period check.
        val events = eventDao.getAll()
        if (events.isEmpty()) return
        sendWithRetry(events)
    }

    @JvmStatic
    fun enqueueEvent(event: Event) {
        // Fire-and-forget on the IO scope, so non-suspending callers can use it, and a failure
        // inside ends only this child.
        scope.launch {
            saveEvent(event) // 内部检查是否需要立即上传
        }
    }

    // 达到批量大小时，立即触发上传
    private suspend fun flushIfBatchFull() {
        val count = eventDao.countEvents()
        // Example: with batchSize 20 and 20 rows stored a flush is launched; with no config yet
        // the threshold is 15. The flush re-reads rows under the lock, so launches from rapid
        // inserts that queue behind one another find the rows already deleted.
        if (count >= (config?.batchSize ?: 15)) scope.launch { flushPendingEvents() }
    }

    // 上传待批量事件
    private suspend fun sendWithRetry(events: List<Event>) {
        // Two attempts in total: the first, then one retry after 1000 × 1 ms; no delay follows the
        // last attempt.
        val retries = 2
        var attempt = 0

        while (attempt < retries) {
            try {
                // --- 包装所有可能崩溃的操作 ---
                val application = SdkManager.application
                val appName = AppInfo.getAppName(application)
                // This and the following prerequisite checks return at once instead of retrying,
                // leaving the events stored for a later flush.
                if (appName.isNullOrBlank()) {
                    DebugLog.logError(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
                    return
                }

                val sdkAppId = AppConfigHolder.getSdkAppId()
                if (sdkAppId.isNullOrBlank()) {
                    DebugLog.logError(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
                    return
                }

                val distinctId = MmkvStore.getString(StringDecoder2.decode("", ""), "")
                if (distinctId.isBlank()) {
                    DebugLog.logError(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
                    return
                }

                val sdk = ThinkingAnalyticsHelper.getSdk()
                val sdk_distinctId = sdk?.distinctId
                if ((sdk_distinctId.isNullOrBlank())) {
                    DebugLog.logError(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
                    return
                }


                val storedAdid = SdkManager.getStoredAdid()
                if (storedAdid.isBlank()) {
                    DebugLog.logError(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
                    return
                }

                // -1 is the default when nothing is stored and is treated as missing.
                val firstOpenTimestamp = MmkvStore.getLong(StringDecoder2.decode("", ""), -1L)
                if (firstOpenTimestamp == -1L) {
                    DebugLog.logError(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
                    return
                }

                val deviceIdentifier = DeviceIdentity.getDeviceIdentifier()
                if (deviceIdentifier.isNullOrBlank()) {
                    DebugLog.logError(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
                    return
                }


                val activity = SdkManager.activityRef.get()
                // With no live activity the screen size is sent as 0 by 0.
                val height = if (activity != null) ScreenInfo.getScreenHeight(activity) else 0
                val width = if (activity != null) ScreenInfo.getScreenWidth(activity) else 0

                val jsonHeaders = mutableMapOf<String, Any?>()

                jsonHeaders[StringDecoder2.decode("", "")] = appName
                jsonHeaders[StringDecoder2.decode("", "")] = sdkAppId
                jsonHeaders[StringDecoder2.decode("", "")] = application.packageName
                // A NameNotFoundException sends a null version rather than failing the attempt.
                val versionName = try {
                    application.packageManager.getPackageInfo(application.packageName, 0).versionName
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    null
                }
                jsonHeaders[StringDecoder2.decode("", "")] = versionName
                jsonHeaders[StringDecoder2.decode("", "")] = EvlaLinSdk.getSDKVersionName(application)
                jsonHeaders[StringDecoder2.decode("", "")] = StringDecoder2.decode("", "")
                jsonHeaders[StringDecoder2.decode("", "")] = AdStrategyManager.getAbGroup()
                jsonHeaders[StringDecoder2.decode("", "")] = distinctId
                jsonHeaders[StringDecoder2.decode("", "")] = sdk_distinctId
                jsonHeaders[StringDecoder2.decode("", "")] = storedAdid
                // Scaled by 1000, so a stored 120 is sent as 120000.
                jsonHeaders[StringDecoder2.decode("", "")] = firstOpenTimestamp * 1000
                jsonHeaders[StringDecoder2.decode("", "")] = SdkManager.getAdjustNetwork()
                jsonHeaders[StringDecoder2.decode("", "")] = SdkManager.getAdjustCampaign()
                jsonHeaders[StringDecoder2.decode("", "")] = SdkManager.getAdjustAdgroup()
                jsonHeaders[StringDecoder2.decode("", "")] = SdkManager.getAdjustCreative()
                jsonHeaders[StringDecoder2.decode("", "")] = RequestSigner.base64Encode(deviceIdentifier)
                jsonHeaders[StringDecoder2.decode("", "")] =
                    RequestSigner.base64Encode(DeviceIdentity.getAndroidId() ?: StringDecoder2.decode("", ""))
                jsonHeaders[StringDecoder2.decode("", "")] =
                    RequestSigner.base64Encode(DeviceIdentity.getAndroidId() ?: StringDecoder2.decode("", ""))
                jsonHeaders[StringDecoder2.decode("", "")] = StringDecoder2.decode("", "")
                jsonHeaders[StringDecoder2.decode("", "")] = StringDecoder2.decode("", "") + Build.VERSION.RELEASE
                jsonHeaders[StringDecoder2.decode("", "")] = Build.MANUFACTURER
                jsonHeaders[StringDecoder2.decode("", "")] = Build.MODEL
                jsonHeaders[StringDecoder2.decode("", "")] = height
                jsonHeaders[StringDecoder2.decode("", "")] = width
                jsonHeaders[StringDecoder2.decode("", "")] = Locale.getDefault().language
                jsonHeaders[StringDecoder2.decode("", "")] = TimeZone.getDefault().id

                jsonHeaders[StringDecoder2.decode("", "")] = MmkvStore.getString(StringDecoder2.decode("", ""), "")
                jsonHeaders[StringDecoder2.decode("", "")] = MmkvStore.getString(StringDecoder2.decode("", ""), "")
                jsonHeaders[StringDecoder2.decode("", "")] = MmkvStore.getString(StringDecoder2.decode("", ""), "")



                // The full list of Event rows goes into the same body as the header fields.
                jsonHeaders[StringDecoder2.decode("", "")] = events
                jsonHeaders[StringDecoder2.decode("", "")] = ApiClient.getCurrentTime()
                // 切换到 IO 线程进行网络请求
                val url = StringDecoder2.decode("", "")
                // execute() runs on the IO dispatcher whatever context sendWithRetry was reached
                // from.
                val result: ApiResult<EventSendResponse> = withContext(Dispatchers.IO) {
                    JsonPostRequest(jsonHeaders, url, EventSendResponse::class.java).execute()
                }

                when (result) {
                    is ApiResult.Success -> {
                        val success = result.data
                        // Only a body code of 200 counts as sent; any other code falls through to
                        // the next attempt.
                        if (success.code == 200) {
                            // Resets the timer used by reportLoop and by the due check in
                            // flushPendingEvents.
                            lastUploadTime = System.currentTimeMillis()
                            DebugLog.logDebug(StringDecoder2.decode("", ""), StringDecoder2.decode("", "") + success)
                            // Deletes exactly the rows that were sent, by id, so events inserted
                            // during the request stay queued.
                            val eventIdsToDelete = events.map { it.id }
                            eventDao.deleteByIds(eventIdsToDelete)
                            return
                        } else {
                            DebugLog.logError(
                                StringDecoder2.decode("", ""),
                                StringDecoder2.decode("", "") + success.code + StringDecoder2.decode("", "") + success.message
                            )
                        }
                    }
                    is ApiResult.Failure -> {
                        val error = result.exception
                        DebugLog.logError(StringDecoder2.decode("", ""), StringDecoder2.decode("", "") + error.message)
                    }
                }


            } catch (e: Exception) {
                // Any exception while building or sending counts as a failed attempt; the rows
                // stay stored.
                DebugLog.logError(StringDecoder2.decode("", ""), StringDecoder2.decode("", ""))
            }

            attempt++
            if (attempt < retries) delay(1000L * attempt)
        }

        // Reached only after both attempts failed; the rows remain for the next flush.
        DebugLog.logError(
            StringDecoder2.decode("", ""),
            AppendIntToBuilder.append("", "", StringBuilder(), retries).append(StringDecoder2.decode("", "")).toString()
        )
    }

    // 事件上报循环
    private suspend fun reportLoop() {
        while (true) {
            // Fetched only while null, so once set, this cached copy is not refreshed here.
            if (config == null) config = ApiClient.getReportConfig()

            val now = System.currentTimeMillis()
            // Example: with periodSeconds 30 and the last upload 31 s ago, 31 >= 30 triggers a
            // flush. lastUploadTime changes only on success, so while uploads fail or nothing is
            // stored, each tick keeps calling flush.
            if ((now - lastUploadTime) / 1000 >= (config?.periodSeconds ?: 30)) flushPendingEvents()

            // The loop has no exit; it checks once per second for the life of scope.
            delay(1000L)
        }
    }

    // 上次上传时间戳
    var lastUploadTime: Long = 0L

    /**
     * Called from saveEvent, flushIfBatchFull and reportLoop; the whole body, including network
     * retries and their delay, runs under sendLock, so other flushes wait until it ends.
     */
    private suspend fun flushPendingEvents() {
        sendLock.withLock {
            DebugLog.logDebug(DebugLog.TAG, "ad_EventReporter 成功拿到锁（准备从数据库取事件）")

            // 1. 先检查事件列表是否为空
            val events = eventDao.getAll()
            if (events.isEmpty()) {
                DebugLog.logError(DebugLog.TAG, "ad_EventReporter 事件列表为空，取消上传")
                return // 直接返回，不执行后面的重试逻辑
            }

            // 2. 先检查配置是否存在
            val config = ApiClient.getReportConfig()
            if (config == null) {
                DebugLog.logError(DebugLog.TAG, "ad_EventReporter 配置不存在，取消上传")
                return // 直接返回
            }

            // 3. 检查批量大小（有即时上传事件或已到上报周期时不必凑满一批）
            val due = (System.currentTimeMillis() - lastUploadTime) / 1000 >= config.periodSeconds
            // Example: batchSize 15, 10 rows, 12 s since the last upload with period 30, and no
            // immediate names among them means the flush is skipped; one immediate event among the
            // 10 sends all of them.
            if (events.size < config.batchSize && !due && events.none { config.immediateEventNames?.contains(it.eventName) == true }) {
                DebugLog.logDebug(DebugLog.TAG, "ad_EventReporter 事件数量不足批量大小，取消上传")
                return // 直接返回
            }

            // 4. 所有前置检查都通过，再调用重试方法
            sendWithRetry(events)
        }
    }

}
