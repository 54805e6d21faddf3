/*
 * Provides a shared fixed-size thread pool and a handler bound to the main looper, plus a helper
 * that runs work on the main thread either inline or by posting it.
 */
package app.analytics;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class MainThreadExecutor {

    public static final ThreadPoolExecutor executor; //线程池
    public static final Handler mainHandler; //主线程handler

    static {
        int processors = Runtime.getRuntime().availableProcessors();
        // The pool has at least five threads: 4 cores give 5 and 8 cores give 8.
        int corePoolSize = Math.max(processors, 5);
        // Core and max sizes are equal, so the 30-second keep-alive never trims threads; once the
        // 128-slot queue is full, the default policy rejects new tasks by throwing.
        executor = new ThreadPoolExecutor(corePoolSize, corePoolSize, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue(128));
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static void runOnMainThread(Runnable runnable) {
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            // Already on the main thread, so the runnable finishes before this method returns; a
            // posted one runs later.
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
