package sdk.core

import kotlinx.serialization.Serializable

// The ad types: key of the slot lists, id and name reported to analytics.
@Serializable
enum class AdTypeConstants(@JvmField val key: String, @JvmField val id: Int, @JvmField val typeName: String) {
    REWARD("reward", 1, "Reward"),
    INTERSTITIAL("inter", 2, "Interstitial"),
    SPLASH("splash", 3, "Splash"),
    BANNER("banner", 4, "Banner"),
    NATIVE("native", 5, "Native"),
    none("none", 0, "None"),
    unknown("unknown", -1, "Unknown");

    companion object {
        @JvmField
        val all: List<AdTypeConstants> = entries

        @JvmStatic
        fun fromId(id: Int): String = StringLookup.getStringById(id)
    }
}
