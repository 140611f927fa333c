// Stand-in for the maker's AndBasx library (not published): the answer of a LoaderTaskUtils request, on the main thread.
package com.ixrivia.andbasx.interfaces;

import com.ixrivia.andbasx.concurrency.LoaderTaskUtils;

public interface LoaderTaskListener {

    void onLoaderTaskSuccess(LoaderTaskUtils.Action action, String result);

    void onLoaderTaskFailed(LoaderTaskUtils.Action action, String message);
}
