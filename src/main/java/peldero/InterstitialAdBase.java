/*
 * Base class for interstitial loaders; it adds nothing to AdLoader.
 */
package peldero;

public abstract class InterstitialAdBase extends AdLoader {
}
