/*
 * Formats local times with two formatters built once from decrypted patterns, using the system
 * default zone. It also computes the local midnight of an epoch second.
 */
package app.analytics

import java.time.Instant
import java.time.LocalDateTime
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.util.Calendar
import strings.StringDecryptor

/**
 * 时间格式化工具。
 */
object TimeFormat {
    /**
     * ofPattern throws for an invalid pattern, and because these run when the object initialises,
     * the first use of TimeFormat would fail.
     */
    private val nowFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(StringDecryptor.decrypt("", ""))
    private val timestampFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern(StringDecryptor.decrypt("", ""))

    /** 用 nowFormatter 格式化当前本地时间 */
    fun currentDateTime(): String = LocalDateTime.now().format(nowFormatter)

    /** 用 timestampFormatter 格式化当前本地时间 */
    fun currentTime(): String = LocalDateTime.now().format(timestampFormatter)

    /** 秒级时间戳按 timestampFormatter 格式化 */
    fun formatEpochSeconds(epochSeconds: Long): String {
        val instant = Instant.ofEpochSecond(epochSeconds)
        val ldt = LocalDateTime.ofInstant(instant, ZoneId.systemDefault())
        return ldt.format(timestampFormatter)
    }

    /** 计算某个时间的 00:00:00 的秒级时间戳 */
    fun startOfDaySeconds(epochSeconds: Long): Long {
        val calendar = Calendar.getInstance().apply {
            // Seconds are turned into milliseconds, then the time-of-day fields are zeroed in the
            // default zone. For example, 15:30 local becomes 00:00 of the same date.
            timeInMillis = epochSeconds * 1000
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        return calendar.timeInMillis / 1000
    }
}
