/*
 * Loader callback that only reports the outcome as a short toast. The action, the server's result
 * and the error message are all ignored.
 */
package com.ixrivia.libredrive.utils;

import com.ixrivia.andbasx.base.ToastUtils;
import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;
import com.ixrivia.andbasx.interfaces.LoaderTaskListener;
import com.ixrivia.libredrive.R;

/**
 * Tells the user whether the confirmation (or, as NegationListener, the negation) of a zone
 * reached the server.
 */
class ConfirmationListener implements LoaderTaskListener {

    /**
     * Both handlers are final, so NegationListener shows exactly these two messages.
     */
    @Override
    public final void onLoaderTaskSuccess(LoaderTaskUtils.Action action, String result) {
        ToastUtils.toastShort(R.string.to_data_send_success);
    }

    @Override
    public final void onLoaderTaskFailed(LoaderTaskUtils.Action action, String message) {
        ToastUtils.toastShort(R.string.to_error_while_sending);
    }
}
