package ack

import java.io.IOException

class ExceptionLogger(private val exception: IOException) {
    suspend fun log() {
        RequestLauncher.postToMain(
            -1,
            "${StringDecoder.StringDecryptor.decrypt("", "")}${exception.message}"
        )
    }
}
