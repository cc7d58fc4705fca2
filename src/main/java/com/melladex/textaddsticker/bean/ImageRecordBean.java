package com.melladex.textaddsticker.bean;

import org.litepal.crud.LitePalSupport;

/**
 * LitePal row of one saved picture: where it went (a file path, or a content uri on Q and later),
 * when (ms) and which tool made it.
 */
public class ImageRecordBean extends LitePalSupport {
    private String path;
    private long timestamp;
    private String type;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
