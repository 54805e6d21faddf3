package ack

import app.analytics.MmkvStore

object AckUtils {

    // The user's uuid from the login answer, kept for the requests and the event upload.
    // Its storage key is a hidden string, as where the other code reads it.
    object TokenStore {
        fun getToken(): String = MmkvStore.getString(StringDecoder.StringDecryptor.decrypt("", ""), "")

        fun saveToken(uuid: String) = MmkvStore.putString(StringDecoder.StringDecryptor.decrypt("", ""), uuid)
    }
}
