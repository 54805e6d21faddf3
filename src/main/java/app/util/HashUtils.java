package app.util;

//工具类型
public abstract class HashUtils {

    public static int len(String str, int init, int multiplier) {
        return (str.hashCode() + init) * multiplier;
    }

    // Another name of len.
    public static int combineHash(String str, int init, int multiplier) { return len(str, init, multiplier); }
}
