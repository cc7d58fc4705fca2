/*
 * Groups the loading screen's view, presenter and model roles; only View has methods, which report
 * an output path or a failure message.
 */
package com.melladex.textaddsticker.puzzle;

public interface LoadingContract {


    interface View {

        /**
         * 成功
         * @param outputPath
         */
        void success(String outputPath);

        void fail(String msg);




    }

    interface Presenter {

    }

    interface Model {

    }
}
