/*
 * Orders AdSlot objects first with the wrapped PriorityComparator, so loaded slots come before
 * unloaded ones. Only on a tie does it compare loader prices, highest first, with missing prices
 * last.
 */
package sdk.core;

import java.util.Comparator;

import peldero.AdSlot;

import kotlin.comparisons.ComparisonsKt;

public final class TieBreakComparator implements Comparator {
    public final PriorityComparator fallback;

    public TieBreakComparator(PriorityComparator fallback) {
        this.fallback = fallback;
    }

    @Override
    public final int compare(Object first, Object second) {
        int c = fallback.compare(first, second);
        // For example, two loaded slots priced 0.2 and 0.7 tie on priority, so the price
        // comparison below places the 0.7 slot first.
        if (c != 0) return c;
        Double secondPrice = ((AdSlot) second).loader != null
                ? ((AdSlot) second).loader.price : null;
        Double firstPrice = ((AdSlot) first).loader != null
                ? ((AdSlot) first).loader.price : null;
        return ComparisonsKt.compareValues(secondPrice, firstPrice);
    }
}
