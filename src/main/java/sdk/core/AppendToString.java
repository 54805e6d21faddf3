/*
 * Appends only the decrypt(str, str2) result to the given builder and returns the builder's full
 * text, including anything appended earlier. append, appendDecoded, build and appendAndBuild all
 * pass their arguments through unchanged.
 */
package sdk.core;

public abstract class AppendToString {
    /**
     * EventLogger fills the builder with text and a value first, so the decoded string from this
     * call lands at the end of the message.
     */
    public static String appendToString(String str, String str2, StringBuilder sb) {
        sb.append(StringDecoder.StringDecryptor.decrypt(str, str2));
        return sb.toString();
    }

    // Other names of appendToString.
    public static String append(String str, String str2, StringBuilder sb) { return appendToString(str, str2, sb); }

    public static String appendDecoded(String str, String str2, StringBuilder sb) { return appendToString(str, str2, sb); }

    public static String build(String str, String str2, StringBuilder sb) { return appendToString(str, str2, sb); }

    public static String appendAndBuild(String str, String str2, StringBuilder sb) { return appendToString(str, str2, sb); }
}
