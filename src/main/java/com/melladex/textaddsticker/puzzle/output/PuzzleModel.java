/*
 * Takes a puzzle delegate parked in the application's shared data under "delegate", runs its
 * puzzle step and maps its save result to the loading callback: an empty path or an exception
 * becomes fail, any other path becomes success. setLoadingCallback must be called before the save
 * result arrives, since the save callback calls mLoadingCallback directly.
 */
package com.melladex.textaddsticker.puzzle.output;

import android.text.TextUtils;

import com.ixralio.map.base.BaseApplication;
import com.melladex.textaddsticker.puzzle.delegate.PuzzleDelegate;
import com.melladex.textaddsticker.puzzle.delegate.PuzzleDelegateImpl;

public class PuzzleModel extends LoadingModelImpl {

    private PuzzleDelegate mDelegate;

    public PuzzleModel(){
        mDelegate=(PuzzleDelegate)BaseApplication.Companion.getData("delegate");
        //移除数据，以便内存回收
        BaseApplication.Companion.putData("delegate",null);
    }

    @Override
    public boolean isValid() {
        // False if nothing was stored under the key or clear() has run; loading() needs true, as
        // it calls the delegate directly.
        return mDelegate!=null;
    }

    @Override
    public void loading(){

        mDelegate.puzzle();
        mDelegate.setSaveCallback(new PuzzleDelegateImpl.SaveCallback() {

            @Override
            public void call(String path) {
                if (TextUtils.isEmpty(path)){
                    mLoadingCallback.fail("path==null");
                    return;
                }
                mLoadingCallback.success(path);
            }

            @Override
            public void fail(Exception e) {
                mLoadingCallback.fail(e.getMessage());
            }

        });
    }

    @Override
    public void clear() {
        mDelegate =null;
    }
}
