package peldero;

public abstract class FlaggedAdUnit extends AdLoader {

    public boolean rewarded;
}
