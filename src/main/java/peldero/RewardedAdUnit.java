package peldero;

public abstract class RewardedAdUnit extends AdLoader {
}
