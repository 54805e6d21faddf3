/*
 * Calls the shared RequestLauncher.callback, if one is set, with false, the order id, the code and
 * the message.
 */
package ack

class CreateOrderFailureNotifier(
    private val orderId: String,
    private val code: Int,
    private val message: String
) {
    suspend fun invokeCallback() {
        RequestLauncher.callback?.invoke(false, orderId, code, message)
    }
}
