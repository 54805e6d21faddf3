package core

import sdk.core.AppendIntToBuilder
import sdk.core.AppendStringToBuilder
import sdk.core.AppendStringToString

// Other names of the string helpers AppendIntToBuilder, AppendStringToBuilder and AppendStringToString.
object Formatter { fun format(str: String, str2: String, sb: StringBuilder, value: Int): StringBuilder = AppendIntToBuilder.appendIntToBuilder(str, str2, sb, value) }

object Joiner { fun join(str: String, str2: String, sb: StringBuilder, str3: String?): String = AppendStringToString.appendStringAsString(str, str2, sb, str3) }

object MessageBuilder { fun build(str: String, str2: String, sb: StringBuilder, str3: String?): String = AppendStringToString.appendStringAsString(str, str2, sb, str3) }

object StringAppend { fun decodeAndAppend(str: String, str2: String, sb: StringBuilder, str3: String?): StringBuilder = AppendStringToBuilder.appendStringToBuilder(str, str2, sb, str3) }

object StringJoin { fun decodeAndJoin(str: String, str2: String, sb: StringBuilder, str3: String?): String = AppendStringToString.appendStringAsString(str, str2, sb, str3) }
