/*
 * Gives each NativePosition constant a fixed switch number, Bottom as 1 and Top as 2, indexed by
 * ordinal.
 */
package peldero;

import com.evlaLin.mediation.sdk.enums.NativePosition;

//NativePosition 的分支映射
public abstract class NativePositionSwitchMap {

    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized to the enum at run time, so any further constant keeps 0 and matches neither
        // number.
        int[] mapping = new int[NativePosition.values().length];
        try {
            mapping[NativePosition.Bottom.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        try {
            mapping[NativePosition.Top.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
