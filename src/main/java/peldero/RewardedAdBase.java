/*
 * Base class for rewarded loaders, adding a public rewarded flag.
 */
package peldero;

public abstract class RewardedAdBase extends AdLoader {

    public boolean rewarded;
}
