/*
 * Runs as a coroutine body that looks up an ID for the purchased product through
 * PurchaseReporter.getProductType. It then runs a CreateOrderTask on the IO dispatcher, with a
 * PurchaseResultHandler built from the product type, purchase and manager as its callback.
 */
package app.billing

import ack.CreateOrderTask

import com.evlaLin.mediation.sdk.enums.ProductType
import com.evlaLin.mediation.sdk.models.PurchaseInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class PurchaseIndexContinuation(
    private val purchaseInfo: PurchaseInfo,
    private val productType: ProductType,
    private val manager: BillingManager,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val id = PurchaseReporter.getProductType(purchaseInfo.product)
        val productKey = purchaseInfo.product
        val callback = PurchaseResultHandler(productType, purchaseInfo, manager)
        withContext(Dispatchers.IO) { CreateOrderTask(callback, productKey, id).run() }
    }
}
