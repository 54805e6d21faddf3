/*
 * Offsets and scales a string hash, e.g. (hash 3 + init 2) * 31 = 155.
 */
package app.util;

//工具类型
public abstract class HashUtils {

    public static int combineHash(String str, int init, int multiplier) {
        // Int arithmetic wraps on overflow.
        return (str.hashCode() + init) * multiplier;
    }
}
