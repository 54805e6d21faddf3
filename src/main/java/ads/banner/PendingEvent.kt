/*
 * Immutable value pairing a string key with an optional map of extra values.
 */
package ads.banner

data class PendingEvent(
    val key: String,
    val extras: Map<String, Any>?
) {

}
