package app.analytics

import ack.RequestSigner

// Another name of DeviceIdentity; its getOAID(scene) is RequestSigner.digestHex(scene), the seed of the strategy pick.
object DeviceIdHelper {
    fun getDeviceIdentifier(): String? = DeviceIdentity.getDeviceIdentifier()

    fun getOAID(scene: String): String = RequestSigner.digestHex(scene)
}
