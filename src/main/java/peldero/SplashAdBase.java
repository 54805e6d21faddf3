/*
 * Base class for splash loaders; it adds nothing to AdLoader.
 */
package peldero;

public abstract class SplashAdBase extends AdLoader {
}
