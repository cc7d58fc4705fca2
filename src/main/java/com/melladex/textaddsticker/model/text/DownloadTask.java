/*
 * Downloads an archive on a background thread, unpacks it, copies the first font file it finds
 * into the app's external "font" folder, deletes the archive and the unpacked folder, then saves a
 * JPEG preview of the font's name beside the copied font. AsyncTask runs onPreExecute and
 * onPostExecute on the UI thread around doInBackground, which fills ttfSavePath and previewPath.
 * onPostExecute hands the success flag and both paths to the OnCompleteCallback without a null
 * check, so the callback must be set before the task finishes. Any exception in the pipeline makes
 * the result false.
 */
package com.melladex.textaddsticker.model.text;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.ai.cwf.unrar.utils.ZipUtils;
import com.valdano.library.utils.IoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 类说明：下载后自动生成预览图
 */
public class DownloadTask extends AsyncTask<Void, Void, Boolean> {

    private String urlPath; //下载的文件地址
    private String downloadPath; //下载到本地位置
    /**
     * Set by copyFile; stays null when no font file is found in the archive.
     */
    private String ttfSavePath; //字体保存的地址
    private String previewPath; //预览图地址
    private Context mContext;
    /**
     * Receives the result in onPostExecute; set it through setOnCompleteCallback before the task
     * completes.
     */
    private OnCompleteCallback mOnCompleteCallback;

    public void setOnCompleteCallback(OnCompleteCallback onCompleteCallback) {
        mOnCompleteCallback = onCompleteCallback;
    }

    public DownloadTask(String url, String downloadPath, Context context) {
        this.urlPath = url;
        this.downloadPath = downloadPath;
        this.mContext = context;
    }

    @Override
    protected void onPreExecute() {
        Toast.makeText(mContext, "开始下载", Toast.LENGTH_SHORT).show();
        Log.d("DownloadTask", "开始下载");
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            URL url = new URL(urlPath);
            connection = (HttpURLConnection) url.openConnection();
            // Both connect and each read give up after 15 seconds; the timeout exception is caught
            // below and the task returns false.
            connection.setConnectTimeout(15 * 1000);
            connection.setReadTimeout(15 * 1000);
            inputStream = connection.getInputStream();
            outputStream = new FileOutputStream(downloadPath);
            // Reads in 10 KB chunks; only the first len bytes of each read are written, since the
            // last chunk is usually shorter.
            byte[] b = new byte[1024 * 10];
            int len;
            while ((len = inputStream.read(b)) != -1) {
                Log.d("DownloadTask", "持续下载");
                outputStream.write(b, 0, len);
            }
            //解压到指定的文件夹
            String unZipPath = mContext.getExternalFilesDir("").getAbsolutePath() + "/unzip";
            // The archive type is chosen only from the URL suffix; any other suffix skips
            // extraction, so findTtf yields null and, through copyFile and generatePreview, both
            // paths end up null while the task still returns true.
            if (urlPath.endsWith(".rar")) {
                ZipUtils.UnRarFolder(downloadPath, unZipPath);
            } else if (urlPath.endsWith(".zip")) {
                ZipUtils.UnZipFolder(downloadPath, unZipPath);
            }

            //找到字体文件复制到指定目录下
            File unZipFile = new File(unZipPath);
            String ttf = findTtf(unZipFile);
            ttfSavePath = copyFile(ttf);
            //删除压缩包
            delete(downloadPath);
            //删除解压后的文件夹
            delete(unZipPath);
            //生成预览图
            previewPath = generatePreview(ttfSavePath);
        } catch (Exception e) {
            // Exceptions from download, extraction, copyFile's rethrow or preview generation all
            // end here as a false result.
            e.printStackTrace();
            return false;
        } finally {
            // Runs on success and failure alike, releasing the connection and both streams.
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
        // Called even on failure, when the paths may be null or only partly filled in.
        mOnCompleteCallback.complete(success, ttfSavePath, previewPath);
        if (success) {
            Toast.makeText(mContext, "下载完成", Toast.LENGTH_SHORT).show();
            Log.d("DownloadTask", "下载完成");
        }
    }

    /**
     * 遍历查找文件后缀是否为.ttf或.TTF
     */
    private String findTtf(File dirFile) {
        // Depth-first: files are checked in listFiles order and a subfolder is searched as soon as
        // it is met, so the first match wins; only the exact suffixes ".ttf" and ".TTF" count, so
        // "a.Ttf" is skipped.
        if (dirFile.isDirectory()) {
            for (File f : dirFile.listFiles()) { //遍历文件夹下的各个文件
                if (f.isFile()) {
                    if (f.getName().endsWith(".ttf") || f.getName().endsWith(".TTF")) {  //判断该文件是否是字体文件
                        return f.getAbsolutePath();
                    }
                } else {
                    String found = findTtf(f);  //子文件夹递归查找
                    if (found != null) {
                        return found;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 复制文件并返回文件路径
     *
     * @param filePath 原来文件的路径
     * @return 复制完成后的文件路径
     */
    private String copyFile(String filePath) {
        // A null or empty path, as when no font was found, returns null without touching the disk.
        if (TextUtils.isEmpty(filePath)) return null;
        File file = new File(filePath);
        // The copy keeps the original file name, so a later font with the same name overwrites it.
        String outPath = mContext.getExternalFilesDir("").getAbsolutePath() + "/font/" + file.getName();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        File toFile = new File(outPath);
        try {
            fis = new FileInputStream(file);
            byte[] bytes = new byte[fis.available()];
            fis.read(bytes);
            // Creates the font folder on first use so the FileOutputStream below can open.
            if (!toFile.getParentFile().exists()) {
                toFile.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(toFile);
            fos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
            // A failed copy fails the whole task.
            throw new RuntimeException(e);
        } finally {
            IoUtils.closeIO(fos);
            IoUtils.closeIO(fis);
        }
        return outPath;
    }

    /**
     * 生成预览图
     *
     * @param ttfPath 字体的路径
     */
    private String generatePreview(String ttfPath) {
        // No font path means no preview; the caller then reports a null preview path.
        if (TextUtils.isEmpty(ttfPath)) return null;
        File file = new File(ttfPath);
        String name = file.getName();
        // Keeps the text before the first dot: "Foo.Bold.ttf" becomes "Foo", which is both the
        // rendered text and the preview file name.
        String[] strings = name.split("\\.");
        if (strings != null) {
            name = strings[0];
        }
        Typeface typeface = Typeface.createFromFile(file);
        // The preview sits next to the font with no extension, e.g. ".../font/Foo" for
        // ".../font/Foo.ttf".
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

    /**
     * Gives the success flag, the stored font path and the preview path to the caller on the UI
     * thread.
     */
    public interface OnCompleteCallback {
        void complete(Boolean success, String ttfSavePath, String previewSavePath);
    }

    /**
     * 删除指定路径的文件
     */
    public void delete(String path) {
        // Deletes recursively: a file is removed directly, while a folder is emptied first,
        // because File.delete fails on a folder that still has entries.
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        } else {
            File[] childFiles = file.listFiles();
            // listFiles returns null for a missing or unreadable path, so there is nothing to
            // delete.
            if (childFiles == null) {
                return;
            }
            for (File childFile : childFiles) {
                delete(childFile.getAbsolutePath());
            }
            file.delete();
        }
    }
}
