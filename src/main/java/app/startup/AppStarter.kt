/*
 * Starts TokenSync at most once for the given key. The atomic started flag rejects repeat calls,
 * and the work is launched in a coroutine on the Main dispatcher.
 */
package app.startup

import app.analytics.DebugLog
import app.strings.StringDecryptor
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object AppStarter {

    val started = AtomicBoolean(false)

    fun start(key: String) {
        if (started.get()) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }

        // Two callers can both pass the get check above, but only one compareAndSet succeeds.
        if (!started.compareAndSet(false, true)) {
            DebugLog.logDebug(DebugLog.TAG, StringDecryptor.decrypt("", ""))
            return
        }

        CoroutineScope(Dispatchers.Main).launch {
            // Nothing in this object resets started, so every later start call only logs and
            // returns.
            TokenSync(key)()
        }
    }
}
