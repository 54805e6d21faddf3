package sdk.core;

public abstract class AppendStringToBuilder {
    public static StringBuilder appendStringToBuilder(String str, String str2, StringBuilder sb, String str3) {
        return sb.append(StringDecoder.StringDecryptor.decrypt(str, str2)).append(str3);
    }
}
