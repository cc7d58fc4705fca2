/*
 * Holds a download's total and downloaded byte counts. They are loaded either from a progress file
 * holding two longs (total first, then current) or from an HTTP Content-Range header. A missing
 * file leaves both counts at 0; a read error keeps whatever was read before it.
 */
package com.gartano.downloader.core;

import com.gartano.downloader.utils.DownloadIo;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DownloadData {

    public long currentSize;
    public long totalSize = 0;

    @Override
    public String toString() {
        return "{" +
                "totalSize=" + totalSize +
                ", currentSize=" + currentSize +
                '}';
    }

    public void copy(DownloadData data){
        this.totalSize = data.totalSize;
        this.currentSize = data.currentSize;
    }

    public void reset(){
        totalSize = 0;
        currentSize = 0;
    }

    public boolean validCache(){
        // Both counts must be positive, so a freshly reset object or one read from a missing file
        // fails.
        return totalSize > 0 && currentSize > 0;
    }


    public static DownloadData read(File save){
        DownloadData data = new DownloadData();
        if(save == null || !save.exists()) return data;
        DataInputStream in = null;
        try {
            in = new DataInputStream(new FileInputStream(save));
            data.totalSize = in.readLong();
            data.currentSize = in.readLong();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            DownloadIo.close(in);
        }
        return data;
    }

    static Pattern pattern = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");

    /**
     * For "bytes 100-199/1000", group 1 sets currentSize to 100 and group 3 sets totalSize to
     * 1000, while the end offset is ignored; a header that does not match leaves both at 0.
     */
    public static DownloadData fromHeader(String range) {
        DownloadData exDownloadData = new DownloadData();
        Matcher matcher = pattern.matcher(range);
        if (matcher.find()) {
            long start = str2long(matcher.group(1), -1);
            long total = str2long(matcher.group(3), -1);
            exDownloadData.currentSize = start;
            exDownloadData.totalSize = total;
        }
        return exDownloadData;
    }

    /**
     * The pattern admits only digits, so parsing fails only on a value too large for a long, which
     * then yields defVlue.
     */
    private static long str2long(String num, int defVlue){
        try {
            return Long.parseLong(num);
        }catch (Exception e){
            return defVlue;
        }
    }
}
