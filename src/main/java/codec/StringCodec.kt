// Other names of the stand-in strings.StringDecryptor (decodes nothing).
package codec

object StringCodec { fun decode(a: String, b: String) = strings.StringDecryptor.decrypt(a, b) }

object StringDecoder { fun decode(a: String, b: String) = strings.StringDecryptor.decrypt(a, b) }
