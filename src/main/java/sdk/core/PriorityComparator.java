/*
 * Orders AdSlot objects so loaded slots come before unloaded ones, because second is compared with
 * first and false ranks below true.
 */
package sdk.core;

import java.util.Comparator;

import peldero.AdSlot;

import kotlin.comparisons.ComparisonsKt;

public final class PriorityComparator implements Comparator {
    @Override
    public final int compare(Object first, Object second) {
        boolean v2 = ((AdSlot) second).isLoaded();
        boolean v1 = ((AdSlot) first).isLoaded();
        return ComparisonsKt.compareValues(v2, v1);
    }
}
