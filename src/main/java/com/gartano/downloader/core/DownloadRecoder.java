/*
 * DownloadData that writes its two counts to a progress file in the layout DownloadData.read
 * expects. The file handle opens on the first saveData and stays open until close.
 */
package com.gartano.downloader.core;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class DownloadRecoder extends DownloadData implements Closeable {

    File saveFile;
    RandomAccessFile out = null;

    public DownloadRecoder(File save) throws FileNotFoundException{
        this.saveFile = save;
    }

    /*
    * |总文件长度
    * |已经下载大小
    * |
    * */
    public void saveData() throws IOException {
        if(out == null) out = new RandomAccessFile(saveFile, "rw");
        // Seeking to 0 overwrites the same 16 bytes on every call, so the file holds only the
        // latest counts.
        out.seek(0);
        out.writeLong(totalSize);
        out.writeLong(currentSize);
    }

    @Override
    public void close() throws IOException {
        if(out != null) {
            out.close();
            out = null;
        }
    }
}
