package sdk.core

import app.util.EncodingHelper

// Other names of app.util.EncodingHelper.resolveString.
object CheckedStringHelper { fun resolveCheckedText(descriptor: String, index: String, value: Any?, service: String, device: String): String = EncodingHelper.resolveString(descriptor, index, value, service, device) }

object ActivityHelper { fun getHint(descriptor: String, index: String, value: Any?, service: String, device: String): String = EncodingHelper.resolveString(descriptor, index, value, service, device) }
