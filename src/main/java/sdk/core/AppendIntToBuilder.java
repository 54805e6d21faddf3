/*
 * Appends the result of StringDecoder.StringDecryptor.decrypt(str, str2), then an int, to the
 * caller's builder and returns that same builder for chaining; append is an alias.
 */
package sdk.core;

public abstract class AppendIntToBuilder {
    public static StringBuilder appendIntToBuilder(String str, String str2, StringBuilder sb, int value) {
        return sb.append(StringDecoder.StringDecryptor.decrypt(str, str2)).append(value);
    }

    // Another name of appendIntToBuilder.
    public static StringBuilder append(String str, String str2, StringBuilder sb, int value) { return appendIntToBuilder(str, str2, sb, value); }
}
