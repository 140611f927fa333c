/*
 * A Callable whose call returns null; its constructor keeps nothing.
 */
package com.ixrivia.libredrive.activities;

import java.util.concurrent.Callable;

final class EmptyResultTask implements Callable {

    EmptyResultTask(EmptyResultListener listener) {}

    @Override
    public Object call() {
        return null;
    }
}
