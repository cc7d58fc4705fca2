/*
 * Copies a response stream into the output file from the resume offset, one buffer per copy call,
 * and records progress after each write. The constructor presizes the file when the total is known
 * and seeks to currentSize. Callers loop on copy until it returns -1, then call close, which
 * closes the stream, the file and the recorder.
 */
package com.gartano.downloader.core;

import com.gartano.downloader.utils.DownloadIo;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class Copyer implements Closeable {

    final InputStream in;
    final RandomAccessFile out;
    final DownloadRecoder recoder;
    byte[] bytes = new byte[8192];

    public Copyer(InputStream in, File outFile, DownloadRecoder recoder) throws IOException {
        this.in = in;
        this.recoder = recoder;
        this.out = new RandomAccessFile(outFile, "rw");
        if(recoder.totalSize != 0 && recoder.totalSize != Long.MAX_VALUE){
            out.setLength(recoder.totalSize);
        }
        out.seek(recoder.currentSize);
    }

    @Override
    public void close() throws IOException {
        DownloadIo.close(in);
        DownloadIo.close(out);
        DownloadIo.close(recoder);
    }

    public int copy() throws IOException {
        int count = in.read(bytes);
        if(count != -1) {
            out.write(bytes, 0, count);
            recoder.currentSize += count;
            recoder.saveData();
        }
        return count;
    }
}
