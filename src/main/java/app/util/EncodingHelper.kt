package app.util

import kotlin.jvm.internal.Intrinsics
import kotlinx.serialization.encoding.Encoder

object EncodingHelper {
    fun resolveString(descriptor: String, index: String, encoder: Any?, service: String, device: String): String {
        // Fails with the decrypted parameter name when encoder is null
        Intrinsics.checkNotNullParameter(encoder, StringDecoder.decrypt(descriptor, index))
        return StringDecoder.decrypt(service, device)
    }
}
