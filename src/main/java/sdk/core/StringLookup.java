package sdk.core;

import java.util.Iterator;

public final class StringLookup {
    // Falls back to the name of the unknown type when no entry has the given id.
    public static String getStringById(int id) {
        Iterator iterator = AdTypeConstants.all.iterator();
        AdTypeConstants match = null;
        while (true) {
            if (iterator.hasNext()) {
                Object next = iterator.next();
                if (((AdTypeConstants) next).id == id) {
                    match = (AdTypeConstants) next;
                    break;
                }
            } else {
                break;
            }
        }
        return match != null && match.typeName != null ? match.typeName : AdTypeConstants.unknown.typeName;
    }
}
