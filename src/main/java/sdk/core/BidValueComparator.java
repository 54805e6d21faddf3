package sdk.core;

import java.util.Comparator;

import peldero.AdLoader2;
import peldero.AdSlot;

import kotlin.comparisons.ComparisonsKt;

public final class BidValueComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        Double firstPrice;
        AdLoader2 loader = ((AdSlot) second).loader;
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
