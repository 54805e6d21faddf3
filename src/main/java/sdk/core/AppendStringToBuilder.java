/*
 * Appends the decrypt(str, str2) result followed by str3 to the caller's builder and returns that
 * same builder so calls can be chained; append and appendDecoded pass their arguments through
 * unchanged.
 */
package sdk.core;

public abstract class AppendStringToBuilder {
    public static StringBuilder appendStringToBuilder(String str, String str2, StringBuilder sb, String str3) {
        // A null str3 is appended as the text "null", following StringBuilder.append.
        return sb.append(StringDecoder.StringDecryptor.decrypt(str, str2)).append(str3);
    }

    // Other names of appendStringToBuilder.
    public static StringBuilder append(String str, String str2, StringBuilder sb, String str3) { return appendStringToBuilder(str, str2, sb, str3); }

    public static StringBuilder appendDecoded(String str, String str2, StringBuilder sb, String str3) { return appendStringToBuilder(str, str2, sb, str3); }
}
