/*
 * Calls the shared RequestLauncher.callback, if one is set, with true, the order id, code 0 and an
 * empty message.
 */
package ack

/**
 * 执行成功回调
 *
 * @param orderId 创建的订单号
 */
class CreateOrderSuccessNotifier(private val orderId: String) {
    fun execute() {
        RequestLauncher.callback?.invoke(
            true,
            orderId,
            0,
            ""
        )
    }
}
