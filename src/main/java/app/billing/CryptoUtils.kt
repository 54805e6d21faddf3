/*
 * Offers two string transforms. encrypt runs UTF-8 text through a new Cipher, built on each call
 * from a transformation, key, IV and key algorithm that are read from StringDecryptor once, when
 * the object is initialized, and returns the result as Base64 without line breaks. md5 digests
 * UTF-8 text with a MessageDigest and returns it as lowercase hex.
 */
package app.billing

import strings.StringDecryptor
import android.util.Base64
import java.security.MessageDigest
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

internal object CryptoUtils {
  private val AES_KEY    = StringDecryptor.decrypt("", "")
  private val AES_IV     = StringDecryptor.decrypt("", "")
  private val CIPHER_TRANSFORM = StringDecryptor.decrypt("",
    "")
  private val KEY_ALGORITHM    = StringDecryptor.decrypt("", "")

  fun encrypt(plainText: String): String {
    val cipher = Cipher.getInstance(CIPHER_TRANSFORM)
    val key    = SecretKeySpec(AES_KEY.toByteArray(Charsets.UTF_8), KEY_ALGORITHM)
    val iv     = IvParameterSpec(AES_IV.toByteArray(Charsets.UTF_8))
    cipher.init(Cipher.ENCRYPT_MODE, key, iv)
    return Base64.encodeToString(
      cipher.doFinal(plainText.toByteArray(Charsets.UTF_8)),
      Base64.NO_WRAP
    )
  }

  fun md5(input: String):
      String {
    val md   = MessageDigest.getInstance(StringDecryptor.decrypt("",
      ""))
    val dig = md.digest(input.toByteArray(Charsets.UTF_8))
    return buildString {
      dig.forEach { b ->
        val h = Integer.toHexString(b.toInt() and 0xFF)
        if (h.length == 1) append('0')
        append(h)
      }
    }
  }
}
