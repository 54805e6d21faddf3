/*
 * Deterministically maps a seed to a point from 0 to 99 by hashing, then returns the index whose
 * cumulative weight range contains it.
 */
package app.analytics

import strings.StringDecryptor
import java.security.MessageDigest
import kotlin.math.abs

/**
 * 按种子的哈希值确定性地选取加权下标
 */
object WeightedPicker {
    fun pickWeightedIndex(seed: String, weights: List<Int>): Int {
        require(weights.sum() == 100) { StringDecryptor.decrypt("", "") }
        weights.forEach { w ->
            require(w >= 0) { StringDecryptor.decrypt("", "") }
        }
        val digest = MessageDigest.getInstance(StringDecryptor.decrypt("", ""))
        val bytes = digest.digest(seed.toByteArray(Charsets.UTF_8))
        var acc = 0
        // Overflow wraps, leaving acc as the digest's last four bytes read big-endian.
        for (b in bytes) acc = acc * 256 + (b.toInt() and 0xFF)
        val point = abs(acc) % 100
        var cursor = 0
        // With weights [70, 30] and point 75, 75 is not below 70 but is below 100, so index 1 is
        // returned.
        weights.forEachIndexed { index, w ->
            cursor += w
            if (point < cursor) return index
        }
        return weights.size - 1
    }
}
