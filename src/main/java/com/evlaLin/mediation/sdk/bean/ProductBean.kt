/*
 * Pairs a product id with its dollar price as text and is serializable with kotlinx.serialization.
 * Equality and hashing use both fields, and toString puts text from StringDecryptor.decrypt before
 * each field and ends with a closing parenthesis.
 */
package com.evlaLin.mediation.sdk.bean

import StringDecoder.StringDecryptor
import kotlinx.serialization.Serializable

@Serializable
data class ProductBean(var productId: String, var dollar_price: String) {
    override fun toString(): String {
        val sb = StringBuilder()
        sb.append(StringDecryptor.decrypt("", "")).append(this.productId)
        sb.append(StringDecryptor.decrypt("", "")).append(this.dollar_price)
        sb.append(')')
        return sb.toString()
    }

    override fun hashCode(): Int {
        var result = productId.hashCode()
        // Example: two beans with the same productId and dollar_price give the same value, 31 *
        // hash(productId) + hash(dollar_price), as equals requires.
        result = result * 31 + dollar_price.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ProductBean) return false

        if (productId != other.productId) return false
        if (dollar_price != other.dollar_price) return false

        return true
    }
}
