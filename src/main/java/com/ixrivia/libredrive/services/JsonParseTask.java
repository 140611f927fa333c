/*
 * Hands a downloaded JSON string to a new JsonParseThread. call returns null at once, so the
 * parsing and the database write finish later, on that thread.
 */
package com.ixrivia.libredrive.services;

import java.util.concurrent.Callable;

final class JsonParseTask implements Callable {

    final LoaderResultListener loaderListener;
    final String json;

    JsonParseTask(LoaderResultListener loaderListener, String json) {
        this.loaderListener = loaderListener;
        this.json = json;
    }

    @Override
    public final Object call() {
        new JsonParseThread(this).start();
        return null;
    }
}
