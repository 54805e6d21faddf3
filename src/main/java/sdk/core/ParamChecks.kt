/*
 * Throws when first or second is null. The name for second is computed with StringDecoder on every
 * call, even when both arguments are non-null.
 */
package sdk.core

import kotlin.jvm.internal.Intrinsics

abstract class ParamChecks {
    companion object {
        // 校验两个参数非空，第二个参数名由解密得到
        @JvmStatic
        fun checkNotNullArgs(first: String?, firstName: String?, secondKeyA: String?, secondKeyB: String?, second: String?) {
            Intrinsics.checkNotNullParameter(first, firstName)
            Intrinsics.checkNotNullParameter(second, StringDecoder.StringDecryptor.decrypt(secondKeyA, secondKeyB))
        }
    }
}
