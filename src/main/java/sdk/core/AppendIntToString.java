/*
 * Appends the decrypt(str, str2) result and then an int to the given builder and returns the
 * builder's whole contents as a String, so the caller's builder keeps the added text.
 */
package sdk.core;

public abstract class AppendIntToString {
    public static String appendIntAsString(String str, String str2, StringBuilder sb, int value) {
        sb.append(StringDecoder.StringDecryptor.decrypt(str, str2)).append(value);
        return sb.toString();
    }

    // Another name of appendIntAsString.
    public static String append(String str, String str2, StringBuilder sb, int value) { return appendIntAsString(str, str2, sb, value); }
}
