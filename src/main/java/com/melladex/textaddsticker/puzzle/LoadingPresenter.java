/*
 * Connects a loading model to a view. Type 0 creates a PuzzleModel. loading() registers a callback
 * that forwards success or failure to the attached view. Once detachView has cleared the view,
 * results are dropped, and the model is also told to clear.
 */
package com.melladex.textaddsticker.puzzle;

import com.melladex.textaddsticker.puzzle.output.LoadingModelImpl;
import com.melladex.textaddsticker.puzzle.output.PuzzleModel;

public class LoadingPresenter implements LoadingContract.Presenter {

    private LoadingModelImpl mLoadingModel;
    private int type;
    private LoadingContract.View mView;

    public LoadingPresenter(int type) {
        this.type = type;
        if(type == 0){ //拼图
            mLoadingModel = new PuzzleModel();
        }
    }

    public boolean isValid() {
        return mLoadingModel.isValid();
    }


    //开始
    public void loading(){
        // The callback is registered before the model starts, so every result the model reports
        // goes through these null checks on mView.
        mLoadingModel.setLoadingCallback(new LoadingModelImpl.LoadingCallback() {
            @Override
            public void success(String outputPath) {
                if(mView == null){
                    return;
                }
                mView.success(outputPath);
            }

            @Override
            public void fail(String msg) {
                if(mView == null){
                    return;
                }
                mView.fail(msg);
            }
        });
        mLoadingModel.loading();
    }

    public void attachView(LoadingContract.View view){
        this.mView = view;
    }
    public void detachView(){
        // The view is dropped before clear() runs, so any callback that fires during clearing
        // finds mView null and returns.
        this.mView = null;
        mLoadingModel.clear();
    }
}
