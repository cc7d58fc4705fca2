/*
 * Gives loading models a settable callback that subclasses report to: a path on success, a message
 * on failure.
 */
package com.melladex.textaddsticker.puzzle.output;

public abstract class LoadingModelImpl implements LoadingModel {

    protected LoadingCallback mLoadingCallback;

    public interface LoadingCallback {
        void success(String path);

        void fail(String msg);
    }

    public void setLoadingCallback(LoadingCallback callback){
        mLoadingCallback=callback;
    }
}
