/*
 * Lazily builds one default Gson shared through a static field and offers a helper that serializes
 * any object with it, returning null when JsonSyntaxException is thrown.
 */
package app.analytics;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public abstract class GsonHolder {

    /**
     * Built on first use by either method below; both create it under the GsonHolder class
     * monitor, so they cannot each build one at the same time.
     */
    public static Gson sGson = null;

    public static synchronized Gson getInstance() {
        if (sGson == null) {
            sGson = new GsonBuilder().create();
        }
        return sGson;
    }

    public static String toJson(Object object) {
        Gson gson = null;
        try {
            // This repeats getInstance's lazy creation, and a synchronized static method locks
            // this same monitor.
            synchronized (GsonHolder.class) {
                if (GsonHolder.sGson == null) {
                    GsonHolder.sGson = new GsonBuilder().create();
                }
                gson = GsonHolder.sGson;
            }
            return gson.toJson(object);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return null;
        }
    }
}
