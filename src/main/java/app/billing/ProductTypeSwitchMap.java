/*
 * Maps each ProductType ordinal to a fixed switch number, INAPP 1, SUBS 2, COMBINED 3, so
 * branching does not depend on ordinal order.
 */
package app.billing;

import com.evlaLin.mediation.sdk.enums.ProductType;

//产品类型分支映射
public abstract class ProductTypeSwitchMap {

    public static final int[] $EnumSwitchMapping$0;

    static {
        // Sized to the enum at run time; any constant not listed keeps 0, so a fourth constant
        // would read 0 and match none of the numbers.
        int[] mapping = new int[ProductType.values().length];
        try {
            mapping[ProductType.INAPP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        try {
            mapping[ProductType.SUBS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        try {
            mapping[ProductType.COMBINED.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        $EnumSwitchMapping$0 = mapping;
    }
}
