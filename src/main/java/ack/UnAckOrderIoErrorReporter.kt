/*
 * Posts status -1 and a resolved prefix followed by the IOException's message through
 * RequestLauncher.postToMain.
 */
package ack

import java.io.IOException

class UnAckOrderIoErrorReporter(private val exception: IOException) {
    suspend fun report() {
        RequestLauncher.postToMain(
            -1,
            "${StringDecoder.StringDecryptor.decrypt("", "")}${exception.message}"
        )
    }
}
