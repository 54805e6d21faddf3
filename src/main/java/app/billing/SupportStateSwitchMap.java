/*
 * Lookup table from SupportState ordinals to switch numbers, filled once when the class
 * initializes: SUPPORTED 1, DISCONNECTED 2, NOT_SUPPORTED 3.
 */
package app.billing;

import com.evlaLin.mediation.sdk.enums.SupportState;

//支持状态分支映射
public abstract class SupportStateSwitchMap {

    public static final int[] $EnumSwitchMapping$0;

    static {
        int[] mapping = new int[SupportState.values().length];
        try {
            // Each assignment sits in its own try, so if one constant is absent from the enum at
            // run time, the remaining entries are still filled.
            mapping[SupportState.SUPPORTED.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        try {
            mapping[SupportState.DISCONNECTED.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        try {
            mapping[SupportState.NOT_SUPPORTED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
