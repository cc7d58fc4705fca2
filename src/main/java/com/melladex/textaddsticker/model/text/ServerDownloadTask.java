/*
 * Downloads a font file straight to downloadPath on a background thread, then saves a JPEG preview
 * of its name in the same folder; nothing is unpacked or copied. The constructor prepares the
 * target folder, doInBackground streams the file and fills previewPath, and onPostExecute hands
 * the success flag, downloadPath and previewPath to the OnCompleteCallback. That callback is
 * called without a null check, so it must be set before the task finishes. Any exception during
 * download or preview generation makes the result false.
 */
package com.melladex.textaddsticker.model.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.valdano.library.utils.IoUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类说明：下载后自动生成预览图
 */
public class ServerDownloadTask extends AsyncTask<Void, Void, Boolean> {

    private String urlPath; //下载的文件地址
    private String downloadPath; //下载到本地位置
    private String previewPath; //预览图地址
    private Context mContext;
    private OnCompleteCallback mOnCompleteCallback;

    public void setOnCompleteCallback(OnCompleteCallback onCompleteCallback) {
        mOnCompleteCallback = onCompleteCallback;
    }

    public ServerDownloadTask(String url, String downloadPath, Context context) {
        this.urlPath = url;
        this.downloadPath = downloadPath;
        this.mContext = context;
        // Runs on the calling thread when the task is built, before execute.
        File file = new File(downloadPath);
        // Only when the folder does not exist yet does it create it and write a ".nomedia" marker,
        // which Android's media scanner takes as a sign to skip the folder; a failed marker write
        // is only logged.
        if(!file.getParentFile().exists()){
            file.getParentFile().mkdirs();
            File nomedia = new File(file.getParentFile(),".nomedia");
            try {
                FileOutputStream fos = new FileOutputStream(nomedia);
                fos.write("nomedia".getBytes());
                fos.close();
            }catch (Exception e){
                e.printStackTrace();
            }

        }
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
        Log.d("DownloadTask", "开始下载");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        Log.d("ServerDownloadTask",urlPath);
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            // Both connect and each read time out after 15 seconds, which ends the task with
            // false.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            inputStream = connection.getInputStream();
            File toFile = new File(downloadPath);
            outputStream = new FileOutputStream(toFile);
            byte[] b = new byte[1024 * 10];
            int len;
            // Writes only the len bytes actually read from each 10 KB chunk.
            while ((len = inputStream.read(b)) != -1) {
                Log.d("DownloadTask", "持续下载");
                outputStream.write(b, 0, len);
            }
            //生成预览图
            previewPath = generatePreview(downloadPath);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (outputStream != null) {
                IoUtils.closeIO(outputStream);
            }
            if (inputStream != null) {
                IoUtils.closeIO(inputStream);
            }
        }
        return true;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        // downloadPath is reported as the font path even when the task failed, when the file there
        // may be missing or incomplete.
        mOnCompleteCallback.complete(success, downloadPath, previewPath);
        if (success) {
            Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
            Log.d("DownloadTask", "下载完成");
        }
    }


    /**
     * 生成预览图
     *
     * @param ttfPath 字体的路径
     */
    private String generatePreview(String ttfPath) {
        if (TextUtils.isEmpty(ttfPath)) return null;
        File file = new File(ttfPath);
        String name = file.getName();
        // Keeps the text before the first dot: "/x/fonts/Foo.ttf" gives the name "Foo" and the
        // preview path "/x/fonts/Foo".
        String[] strings = name.split("\\.");
        if (strings != null) {
            name = strings[0];
        }
        Typeface typeface = Typeface.createFromFile(file);
        String outPath = file.getParentFile().getAbsolutePath() + "/" + name;
        File outFile = new File(outPath);
        Bitmap bitmap = PreviewUtils.getPreview(name, typeface);
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(outFile);
            // JPEG at quality 100; a write failure is only logged and outPath is still returned.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fileOutputStream != null) {
                IoUtils.closeIO(fileOutputStream);
            }
        }
        return outPath;
    }

    public interface OnCompleteCallback {
        void complete(Boolean success, String ttfSavePath, String previewSavePath);
    }
}
