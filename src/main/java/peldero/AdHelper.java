/*
 * Declares an empty final class with no members.
 */
package peldero;

public final class AdHelper {
}
