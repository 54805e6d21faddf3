// Another name of the stand-in strings.StringDecryptor (decodes nothing).
package app.util

object StringDecoder { fun decrypt(a: String, b: String) = strings.StringDecryptor.decrypt(a, b) }
