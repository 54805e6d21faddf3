package sdk.core;

public abstract class AppendToString {
    public static String appendToString(String str, String str2, StringBuilder sb) {
        sb.append(StringDecoder.StringDecryptor.decrypt(str, str2));
        return sb.toString();
    }
}
