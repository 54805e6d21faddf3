/*
 * Orders map entries by their String keys alone, ignoring values.
 */
package ack;

import java.util.Comparator;
import java.util.Map;

import kotlin.comparisons.ComparisonsKt;

public final class EntryKeyComparator implements Comparator<Map.Entry<? extends String, ?>> {

    @Override // java.util.Comparator
    public final int compare(Map.Entry<? extends String, ?> first, Map.Entry<? extends String, ?> second) {
        // compareValues treats a null key as smaller than any non-null key, so entries with null
        // keys sort first.
        return ComparisonsKt.compareValues(first.getKey(), second.getKey());
    }
}
