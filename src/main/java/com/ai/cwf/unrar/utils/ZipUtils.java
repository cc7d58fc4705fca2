package com.ai.cwf.unrar.utils;

import com.github.junrar.Junrar;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unpacks .zip (java.util.zip) and .rar (junrar) archives into a folder, which is created when missing.
 */
public class ZipUtils {

    /**
     * 解压 zip
     * @param zipFileString 压缩包路径
     * @param outPathString 解压到的文件夹
     */
    public static void UnZipFolder(String zipFileString, String outPathString) throws Exception {
        new File(outPathString).mkdirs();
        ZipInputStream inZip = new ZipInputStream(new FileInputStream(zipFileString));
        try {
            ZipEntry entry;
            byte[] buffer = new byte[1024 * 10];
            while ((entry = inZip.getNextEntry()) != null) {
                File file = new File(outPathString, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try {
                    int len;
                    while ((len = inZip.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            }
        } finally {
            inZip.close();
        }
    }

    /**
     * 解压 rar (RAR 4 及以下; RAR 5 抛出 UnsupportedRarV5Exception)
     * @param rarFileString 压缩包路径
     * @param outPathString 解压到的文件夹
     */
    public static void UnRarFolder(String rarFileString, String outPathString) throws Exception {
        File outDir = new File(outPathString);
        outDir.mkdirs();
        Junrar.extract(new File(rarFileString), outDir);
    }
}
