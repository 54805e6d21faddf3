package sdk.core

import app.util.EncodingHelper

// Other names of the string helpers AppendToString, AppendIntToBuilder, AppendIntToString, AppendStringToString
// and app.util.EncodingHelper.resolveString.
object LogText { fun join(str: String, str2: String, sb: StringBuilder): String = AppendToString.appendToString(str, str2, sb) }

object LogTextBuilder { fun join(str: String, str2: String, sb: StringBuilder, value: Int): StringBuilder = AppendIntToBuilder.appendIntToBuilder(str, str2, sb, value) }

object LogTextWithInt { fun join(str: String, str2: String, sb: StringBuilder, value: Int): String = AppendIntToString.appendIntAsString(str, str2, sb, value) }

object CheckedStringHelper { fun resolveCheckedText(descriptor: String, index: String, value: Any?, service: String, device: String): String = EncodingHelper.resolveString(descriptor, index, value, service, device) }

object ActivityHelper { fun getHint(descriptor: String, index: String, value: Any?, service: String, device: String): String = EncodingHelper.resolveString(descriptor, index, value, service, device) }
