// Stand-in for the hidden-string decryptor: it decodes nothing and hands back its first argument unchanged.
package strings

object StringDecryptor {
    @JvmStatic
    fun decrypt(a: String?, b: String?): String = a ?: ""

    fun stringify(a: String, b: String): String = decrypt(a, b)

    fun getString(a: String, b: String): String = decrypt(a, b)
}

// Other names of the stand-in above.
object StringDecoder { fun decode(a: String, b: String) = StringDecryptor.decrypt(a, b) }

object StringDecoder2 { fun decode(a: String, b: String) = StringDecryptor.decrypt(a, b) }

object StringCipher { fun decode(a: String, b: String) = StringDecryptor.decrypt(a, b) }
