/*
 * Copies or moves single files, deletes directory trees, creates folders, resolves paths under the
 * external storage root and checks whether files exist. copyTo relies on the existence checks, and
 * on IOUtils.close to release both streams.
 */
package com.cs.utils;

import android.os.Environment;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件帮助类
 *
 */
public class FileUtils {

    /**
     * 复制文件
     *
     * @param src       原始文件
     * @param dest      新拷贝的文件
     * @param isRemove  拷贝成功后是否删除原始文件
     */
    public static boolean copyTo(File src, File dest, boolean isRemove) {
        // Returns false when this existence check fails or an IOException breaks the copy.
        if (!isFileExist(src.getAbsolutePath())) {
            return false;
        }

        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;

        try {
            // Parent folders are created first. The FileOutputStream below truncates dest, so an
            // existing file is overwritten.
            dest.getParentFile().mkdirs();
            dest.createNewFile();
            bis = new BufferedInputStream(new FileInputStream(src));
            bos = new BufferedOutputStream(new FileOutputStream(dest));
            int size;
            final int BUFFER_SIZE = 1024;
            byte[] buffer = new byte[BUFFER_SIZE];
            while ((size = bis.read(buffer, 0, BUFFER_SIZE)) != -1) {
                bos.write(buffer, 0, size);
            }
            bos.flush();
            // The source is deleted only after every byte is copied and flushed. True is returned
            // whatever that delete reports.
            if (isRemove) {
                src.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and the IOException path, closing both streams before the
            // method returns.
            IOUtils.close(bis, bos);
        }
        return true;
    }


    /**
     * 删除目录
     *
     * @param delDirFile
     */
    public static void deleteDir(File delDirFile) {
        if (delDirFile == null || !delDirFile.exists()) {
            return;
        }
        // Only directories are removed; a plain file passed in is left in place. Children go first
        // because File.delete does not remove a non-empty directory, and each subdirectory is
        // emptied by the recursive call before its own delete.
        if (delDirFile.isDirectory()) {
            for (File file : delDirFile.listFiles()) {
                if (file.isDirectory()) {
                    deleteDir(file);
                }
                file.delete();
            }
            delDirFile.delete();
        }
    }

    /**
     * 创建文件夹
     *
     * @param folderPath
     * @return
     */
    public static File getAndMkDir(String folderPath) {
        File dir = new File(folderPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 通过Environment.getExternalStorageDirectory获得SDCard根目录下的file
     *
     * @param filePath 指定文件地址
     * @return
     */
    public static File newRootFile(String filePath) {
        return new File(Environment.getExternalStorageDirectory(), filePath);
    }

    /**
     * 判断SD卡是否可用
     *
     * @return
     */
    public static boolean isSDCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * 检查文件是否存在。
     *
     * @param fileName 文件路径
     * @return
     */
    static boolean isFileExist(String fileName) {
        // A path that CheckUtils.isEmpty rejects gives false without building a File.
        return !CheckUtils.isEmpty(fileName) && isFileExist(new File(fileName));
    }

    /**
     * 检查文件是否存在。
     *
     * @param file 文件File对象
     * @return
     */
    public static boolean isFileExist(File file) {
        return !CheckUtils.isEmpty(file) && file.exists();
    }

}
