package sdk.core

import app.util.EncodingHelper

// Another name of app.util.EncodingHelper.resolveString.
object CheckedStringHelper { fun resolveCheckedText(descriptor: String, index: String, value: Any?, service: String, device: String): String = EncodingHelper.resolveString(descriptor, index, value, service, device) }
