/*
 * Appends the decrypt(str, str2) result and then str3 to the given builder and returns the
 * builder's whole contents as a String; the builder keeps the added text.
 */
package sdk.core;

public abstract class AppendStringToString {
    public static String appendStringAsString(String str, String str2, StringBuilder sb, String str3) {
        sb.append(StringDecoder.StringDecryptor.decrypt(str, str2)).append(str3);
        return sb.toString();
    }

    // Another name of appendStringAsString.
    public static String append(String str, String str2, StringBuilder sb, String str3) { return appendStringAsString(str, str2, sb, str3); }
}
