/*
 * Appends s and then c2 to the caller's builder, changing it, and returns its full text.
 */
package app.util;

//字符串构造
public abstract class StringBuilderUtils {

    public static String appendAndFinish(StringBuilder sb, String s, char c2) {
        return sb.append(s).append(c2).toString();
    }
}
