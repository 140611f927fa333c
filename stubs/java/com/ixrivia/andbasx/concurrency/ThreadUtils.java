// Stand-in for the maker's AndBasx library (not published): runs work on the main thread.
package com.ixrivia.andbasx.concurrency;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public final class ThreadUtils {

    private ThreadUtils() {
    }

    /**
     * Posts the Callable to the main looper; its result is dropped.
     */
    public static void runFromBackground(final Callable<?> callable) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    callable.call();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
