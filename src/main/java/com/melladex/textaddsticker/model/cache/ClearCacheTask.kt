/*
 * Empties the activity's external files directory on a background thread while a progress dialog
 * is shown, then dismisses it and shows a toast. onPreExecute must run before onPostExecute, since
 * it sets the lateinit dialog.
 */
package com.melladex.textaddsticker.model.cache

import android.os.AsyncTask
import androidx.fragment.app.FragmentActivity
import com.ixralio.common_library.utils.FileUtils
import com.melladex.textaddsticker.dialog.ProgressDialog
import com.melladex.textaddsticker.utils.showToast

/**
 * 清除缓存耗时操作
 */
class ClearCacheTask(val activity: FragmentActivity) : AsyncTask<Unit, Unit, Boolean>() {

    private lateinit var progressDialog: ProgressDialog

    override fun onPreExecute() {
        super.onPreExecute()
        progressDialog = ProgressDialog()
        progressDialog.show(activity.supportFragmentManager, "progress")
    }

    override fun doInBackground(vararg params: Unit?): Boolean {
        FileUtils.clearDirectory(activity.getExternalFilesDir("")?.absolutePath)
        // Holds the worker 500 ms, so the dialog stays up at least that long.
        Thread.sleep(500)
        // onPostExecute ignores this result.
        return true
    }

    override fun onPostExecute(result: Boolean?) {
        super.onPostExecute(result)
        progressDialog.dismiss()

        activity.showToast("缓存清除完成")
    }

}
