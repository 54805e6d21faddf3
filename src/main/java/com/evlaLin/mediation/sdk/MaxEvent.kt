/*
 * Holds event-name constants, each decrypted once when the object is first loaded and exposed to
 * Java as static fields through @JvmField.
 */
package com.evlaLin.mediation.sdk

import decoder.StringDecryptor.decrypt

//A list of Max special event names
object MaxEvent {

    @JvmField
    val level_start = decrypt("", "")

    @JvmField
    val level_complete = decrypt("", "")

    @JvmField
    val rewarded_ad_opportunity = decrypt("", "")

    @JvmField
    val virtual_resource_transaction = decrypt("", "")

    @JvmField
    val tutorial_complete = decrypt("", "")

    @JvmField
    val energy_depleted = decrypt("", "")

    @JvmField
    val use_prop = decrypt("", "")

    @JvmField
    val game_shop_enter = decrypt("", "")

}
