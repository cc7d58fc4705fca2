/*
 * Shows an update prompt with a version name and message taken from an UpdateBean, and lets the
 * user either dismiss it or download the package at its URL. The confirm button starts a download
 * through DownloadManager and registers the dialog as the callback, so progress comes back through
 * onUpdate into the progress bar. The cancel button unregisters that callback before dismissing.
 * setDataBean has to be called before the views are filled in, because initData reads the bean
 * without a null check.
 */
package com.melladex.textaddsticker.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.LifecycleOwner;

import com.gartano.downloader.DownloadManager;
import com.gartano.downloader.callbacks.DownloadCallback;
import com.gartano.downloader.core.DownloadRequest;
import com.gartano.downloader.core.DownloadResult;
import com.ixralio.map.base.BaseApplication;
import com.ixralio.map.base.BaseDialog;
import com.ixralio.map.base.DialogOption;
import com.melladex.textaddsticker.R;
import com.melladex.textaddsticker.bean.UpdateBean;

public class UpdateDialog extends BaseDialog implements View.OnClickListener, DownloadCallback {
    private TextView mBtDialogUpdateCancel;
    private TextView mTvDialogUpdateVersion;
    private ProgressBar mProgressDialogUpdate;
    private TextView mTvDialogUpdateMsg;
    private TextView mBtDialogUpdateConfirm;
    private OnUpdateCallback mOnUpdateCallback;
    private UpdateBean mDataBean;

    public UpdateDialog(DialogOption option) {
        super(option);
    }

    @Override
    public void initData() {
        mTvDialogUpdateVersion.setText(mDataBean.getVersionName());
        mTvDialogUpdateMsg.setText(mDataBean.getMessage());
    }

    /**
     * Both buttons send their clicks to onClick in this class, which switches on the view id.
     */
    @Override
    public void initView(View view) {
        mBtDialogUpdateCancel = view.findViewById(R.id.bt_dialog_update_cancel);
        mBtDialogUpdateConfirm = view.findViewById(R.id.bt_dialog_update_confirm);
        mTvDialogUpdateVersion = view.findViewById(R.id.tv_dialog_update_version);
        mProgressDialogUpdate = view.findViewById(R.id.progress_dialog_update);
        mTvDialogUpdateMsg = view.findViewById(R.id.tv_dialog_update_msg);

        mBtDialogUpdateCancel.setOnClickListener(this);
        mBtDialogUpdateConfirm.setOnClickListener(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_update;
    }

    public void setOnUpdateCallback(OnUpdateCallback onUpdateCallback) {
        mOnUpdateCallback = onUpdateCallback;
    }

    public void setDataBean(UpdateBean dataBean) {
        mDataBean = dataBean;
    }

    @Override
    public LifecycleOwner getOwer() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_dialog_update_cancel:
                // Detaches this dialog from the download for this URL, so progress stops reaching
                // a dismissed dialog.
                DownloadManager.get(getContext()).unregist(mDataBean.getDownloadUrl(), UpdateDialog.this);
                // When the dialog is not cancelable, the caller is told through onCancel, so
                // mOnUpdateCallback must be set in that case.
                if (!getOption().getCancelable()) {
                    dismiss();
                    mOnUpdateCallback.onCancel();
                } else {
                    dismiss();
                }
                break;
            case R.id.bt_dialog_update_confirm:
                mProgressDialogUpdate.setVisibility(View.VISIBLE);
                // An empty download URL shows a short toast and returns before any request is
                // made.
                if (TextUtils.isEmpty(mDataBean.getDownloadUrl())) {
                    Toast.makeText(requireContext(), "下载出错", Toast.LENGTH_SHORT).show();
                    return;
                }
                DownloadRequest downloadRequest = new DownloadRequest(mDataBean.getDownloadUrl(), BaseApplication.Companion.getFileProvider());
                // The request asks the download manager to show a system notification and to
                // install the file once it finishes.
                downloadRequest.showNotifycation=true;
                downloadRequest.autoInstall=true;
                DownloadManager.get(getContext()).download(downloadRequest, UpdateDialog.this);
                break;
        }
    }

    @Override
    public void onUpdate(DownloadResult result) {
        if (result == null) {
            return;
        }
        long currentSize = result.data.currentSize;
        long totalSize = result.data.totalSize;
        // A total size of zero or less, meaning the size is unknown, leaves the bar unchanged and
        // avoids dividing by zero. For example, 512 of 2048 bytes gives 0.25, which sets the
        // progress to 25.
        if (totalSize > 0) {
            float v = currentSize * 1.0f / totalSize;
            mProgressDialogUpdate.setProgress((int) (v * 100));
        }
    }

    /**
     * The cancel button in a non-cancelable dialog is the only place that calls this.
     */
    public interface OnUpdateCallback {
        void onCancel();
    }

}
