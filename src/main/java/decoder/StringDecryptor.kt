// Other names of the stand-in strings.StringDecryptor (decodes nothing).
package decoder

object StringDecryptor { fun decrypt(a: String, b: String) = strings.StringDecryptor.decrypt(a, b) }

object StringDecoder { fun decode(a: String, b: String) = strings.StringDecryptor.decrypt(a, b) }

object StringDecoder2 { fun decode(a: String, b: String) = strings.StringDecryptor.decrypt(a, b) }
