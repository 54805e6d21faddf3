package ack

/**
 * 执行成功回调
 *
 * @param message 操作消息
 */
class CreateOrderSuccessNotifier(private val message: String) {
    fun execute() {
        RequestLauncher.callback?.invoke(
            true,
            message,
            0,
            ""
        )
    }
}
