/*
 * Orders AdSlot objects by loader price, highest first, because second is compared against first.
 * A slot without a loader has a null price, which Kotlin's compareValues ranks below any number,
 * so prices 0.3, null and 0.9 sort as 0.9, 0.3, null.
 */
package sdk.core;

import java.util.Comparator;

import peldero.AdLoader;
import peldero.AdSlot;

import kotlin.comparisons.ComparisonsKt;

public final class BidValueComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Double firstPrice;
        AdLoader loader = ((AdSlot) second).loader;
        Double secondPrice;
        if (loader != null) {
            secondPrice = loader.price;
        } else {
            secondPrice = null;
        }

        loader = ((AdSlot) first).loader;
        if (loader != null) {
            firstPrice = loader.price;
        } else {
            firstPrice = null;
        }

        return ComparisonsKt.compareValues(secondPrice, firstPrice);
    }
}
