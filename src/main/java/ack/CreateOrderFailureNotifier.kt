package ack

class CreateOrderFailureNotifier(
    private val message: String,
    private val code: Int,
    private val details: String
) {
    suspend fun invokeCallback() {
        RequestLauncher.callback?.invoke(false, message, code, details)
    }
}
