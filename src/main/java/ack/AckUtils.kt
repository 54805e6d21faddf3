package ack

import app.analytics.GsonHolder
import app.analytics.MmkvStore

object AckUtils {

    // The user's uuid from the login answer, kept for the requests and the event upload.
    // Its storage key is a hidden string, as where the other code reads it.
    object TokenStore {
        fun getToken(): String = MmkvStore.getString(StringDecoder.StringDecryptor.decrypt("", ""), "")

        fun saveToken(uuid: String) = MmkvStore.putString(StringDecoder.StringDecryptor.decrypt("", ""), uuid)
    }

    // Other name of GsonHolder's JSON writer.
    object JsonEncoder {
        fun toJson(value: Any?): String? = GsonHolder.toJson(value)
    }
}
