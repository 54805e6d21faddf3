/*
 * Translates SkuProductType ordinals into fixed switch labels: CONSUMABLE is 1, NON_CONSUMABLE 2
 * and SUBSCRIPTION 3, looked up by indexing the array with ordinal().
 */
package app.billing;

import com.evlaLin.mediation.sdk.enums.SkuProductType;

//商品类型分支映射
public abstract class SkuProductTypeSwitchMap {

    public static final int[] $EnumSwitchMapping$0;

    static {
        // Every ordinal of the enum is a valid index, and a constant with no assignment below
        // reads 0.
        int[] mapping = new int[SkuProductType.values().length];
        try {
            mapping[SkuProductType.CONSUMABLE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        try {
            mapping[SkuProductType.NON_CONSUMABLE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        try {
            mapping[SkuProductType.SUBSCRIPTION.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
            //枚举常量不存在时忽略
        }
        // The field is set once, after all three slots are filled.
        $EnumSwitchMapping$0 = mapping;
    }
}
