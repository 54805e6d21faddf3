// Another name of the stand-in strings.StringDecryptor (decodes nothing).
package StringDecoder

object StringDecryptor {
    @JvmStatic fun decrypt(a: String?, b: String?) = strings.StringDecryptor.decrypt(a, b)

    fun stringify(a: String, b: String) = strings.StringDecryptor.stringify(a, b)
}
