package com.ixrivia.libredrive.activities.settings;

import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.andbasx.concurrency.ThreadUtils;
import com.ixrivia.andbasx.interfaces.LoaderTaskListener;
import com.ixrivia.libredrive.R;
import com.ixrivia.libredrive.utils.Utils;

/**
 * Reports the outcome of a loader task to the user as a toast. A failure always shows the fixed
 * connection error and ignores the returned text. On success the returned text itself is wrapped
 * in a ShowMessageCallable and handed to ThreadUtils.runFromBackground.
 */
final class LoaderResultListener implements LoaderTaskListener {

    final SettingsFragment2 fragment;

    LoaderResultListener(SettingsFragment2 fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onLoaderTaskFailed(LoaderTaskUtils.Action action, String s) {
        Utils.showToast(fragment.getActivity(), R.string.to_impossible_to_connect);
    }

    @Override
    public final void onLoaderTaskSuccess(LoaderTaskUtils.Action action, String s) {
        ThreadUtils.runFromBackground(new ShowMessageCallable(this, s));
    }
}
