/*
 * Drives the device vibrator for single pulses and waveforms, sharing one lazily fetched Vibrator
 * between both methods. Each call does nothing if the service is null or reports no vibrator;
 * waveform input is validated and its repeat index clamped before playing.
 */
package app.analytics

import StringDecoder.StringDecryptor
import sdk.core.AppendIntToBuilder
import sdk.core.AppendToString

import android.app.Application
import android.os.VibrationEffect
import android.os.Vibrator
import kotlin.math.min

object VibratorHelper {
    /**
     * Filled on the first call of either method and reused afterwards, so the service is looked up
     * once per process.
     */
    @JvmField
    var vibrator: Vibrator? = null

    @JvmStatic
    fun vibrate(context: Application, duration: Long, strength: Int) {
        if (vibrator == null) {
            vibrator = context.getSystemService(StringDecryptor.decrypt("", "")) as Vibrator?
        }
        if (vibrator?.hasVibrator() == true) {
            // Strength below 1 selects the default amplitude; otherwise it is capped at 255, so
            // 300 plays at 255 and 0 plays at the default.
            val effect = if (strength < 1) {
                VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE)
            } else {
                VibrationEffect.createOneShot(duration, min(255, strength))
            }
            vibrator?.vibrate(effect)
        }
    }

    @JvmStatic
    fun vibratePattern(context: Application, pattern: LongArray?, amplitudes: IntArray?, repeat: Int) {
        if (vibrator == null) {
            vibrator = context.getSystemService(StringDecryptor.decrypt("", "")) as Vibrator?
        }
        if (vibrator?.hasVibrator() == true) {
            // An empty or null pattern or amplitudes array, or arrays of unequal length, logs an
            // error and plays nothing.
            if (pattern == null || pattern.size == 0) {
                DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", ""))
                return
            }
            if (amplitudes == null || amplitudes.size == 0) {
                DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", ""))
                return
            }
            if (pattern.size != amplitudes.size) {
                DebugLog.logError(DebugLog.TAG, StringDecryptor.decrypt("", ""))
                return
            }

            // Индекс повтора вне диапазона приводится к допустимому значению
            val validRepeat = when {
                repeat == -1 -> -1
                repeat < 0 || repeat >= pattern.size -> {
                    // Values below -1 become -1, meaning no repeat, so -5 gives -1.
                    if (repeat < -1) {
                        DebugLog.logError(DebugLog.TAG, AppendToString.append("", "", AppendIntToBuilder.append("", "", StringBuilder(), repeat)))
                        -1
                    } else {
                        DebugLog.logError(DebugLog.TAG, AppendToString.append("", "", AppendIntToBuilder.append("", "", StringBuilder(), repeat)))
                        // Too large an index repeats from the last element, so a pattern of size 4
                        // with repeat 7 gives 3.
                        pattern.size - 1
                    }
                }
                else -> repeat
            }

            val effect = VibrationEffect.createWaveform(pattern, amplitudes, validRepeat)
            vibrator?.vibrate(effect)
        }
    }
}
