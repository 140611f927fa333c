package com.ixrivia.libredrive.activities.settings;

import com.ixrivia.libredrive.utils.Utils;

import java.util.concurrent.Callable;

/**
 * Shows a message as a toast on the fragment's activity when called. It is passed to
 * ThreadUtils.runFromBackground, and call always returns null.
 */
final class ShowMessageCallable implements Callable {

    private LoaderResultListener listener;
    private String message;

    ShowMessageCallable(LoaderResultListener listener, String message) {
        this.listener = listener;
        this.message = message;
    }

    @Override
    public final Object call() {
        Utils.showToast(listener.fragment.getActivity(), message);
        return null;
    }
}
