package ack

import kotlin.jvm.internal.Intrinsics
import sdk.core.CheckedStringHelper

/**
 * 把任务数据和结果码交给回调函数的任务。
 *
 * @param type 任务类型
 * @param payload 任务数据
 * @param callback 任务执行结果的回调函数
 * @param resultCode 传给回调函数的结果码
 */
class ActionInvokerTask(
    val type: Int,
    val payload: String,
    val callback: (Boolean, Int, String, Boolean) -> Unit,
    val resultCode: Int
) {
    fun execute(): Any {
        val tag = StringDecoder.StringDecryptor.decrypt("", "")
        Intrinsics.checkNotNullParameter(
            payload,
            CheckedStringHelper.resolveCheckedText("", "", tag, "", ""),
        )
        return callback(false, resultCode, payload, false)
    }
}
