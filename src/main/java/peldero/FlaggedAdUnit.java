package peldero;

public abstract class FlaggedAdUnit extends AdLoader2 {

    public boolean loaded;
}
