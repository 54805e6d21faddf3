// Another name of the stand-in strings.StringDecryptor (decodes nothing).
package StringResolver

object StringDecryptor { fun decrypt(a: String, b: String) = strings.StringDecryptor.decrypt(a, b) }
