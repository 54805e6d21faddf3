/*
 * Exposes one KnownKeys value as the interface constant config, computed once when the interface
 * is initialized. createConfig makes ten StringDecryptor.decrypt calls without keeping their
 * results and returns KnownKeys.INSTANCE.
 */
package sdk.core;

public interface SdkConfigProvider {
    KnownKeys config = createConfig();

    static KnownKeys createConfig() {
        StringDecoder.StringDecryptor.decrypt("","");
        StringDecoder.StringDecryptor.decrypt("","");
        StringDecoder.StringDecryptor.decrypt("","");
        StringDecoder.StringDecryptor.decrypt("","");
        StringDecoder.StringDecryptor.decrypt("","");
        StringDecoder.StringDecryptor.decrypt("","");
        StringDecoder.StringDecryptor.decrypt("","");
        StringDecoder.StringDecryptor.decrypt("","");
        StringDecoder.StringDecryptor.decrypt("","");
        StringDecoder.StringDecryptor.decrypt("","");
        return KnownKeys.INSTANCE;
    }
}
