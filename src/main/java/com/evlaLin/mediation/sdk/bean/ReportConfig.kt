/*
 * Holds report batching settings (a batch size, an optional list of event names and a period in
 * seconds) as an immutable value. Equality and hashing compare all three fields.
 */
package com.evlaLin.mediation.sdk.bean

import StringDecoder.StringDecryptor

data class ReportConfig(val batchSize: Int, val immediateEventNames: List<String>?, val periodSeconds: Int) {
    override fun toString(): String {
        val sb = StringBuilder()
        // Each field gets a label from StringDecryptor.decrypt in front of it, and the text ends
        // with a closing parenthesis.
        sb.append(StringDecryptor.decrypt("", ""))
            .append(this.batchSize)
        sb.append(StringDecryptor.decrypt("", ""))
            .append(this.immediateEventNames)
        sb.append(StringDecryptor.decrypt("", ""))
            .append(this.periodSeconds)
        sb.append(')')
        return sb.toString()
    }

    override fun hashCode(): Int {
        // Fields are combined in declaration order with multiplier 31, and a null list adds 0; for
        // example, batchSize 10, null list and period 60 give (10*31+0)*31+60 = 9670.
        var result = batchSize.hashCode()
        result = result * 31 + (immediateEventNames?.hashCode() ?: 0)
        result = result * 31 + periodSeconds.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReportConfig) return false

        if (batchSize != other.batchSize) return false
        // Lists compare by content and order, so a null list equals only another null.
        if (immediateEventNames != other.immediateEventNames) return false
        if (periodSeconds != other.periodSeconds) return false

        return true
    }
}
