package peldero;

public abstract class TimedAdUnit extends AdLoader {
}
