package peldero;

public abstract class FlaggedAdUnit extends AdLoader {

    public boolean loaded;

    // rewarded 即 loaded
    public boolean getRewarded() {
        return loaded;
    }

    public void setRewarded(boolean rewarded) {
        loaded = rewarded;
    }
}
