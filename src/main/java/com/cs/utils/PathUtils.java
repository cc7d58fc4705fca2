package com.cs.utils;

import java.util.Locale;

public class PathUtils {
    private static final String[] IMAGE_SUFFIXES = {".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp", ".heic", ".heif"};

    /**
     * True when the path ends with a picture file's extension (case ignored).
     */
    public static boolean isImagePath(String path) {
        if (CheckUtils.isEmpty(path)) {
            return false;
        }
        String lower = path.toLowerCase(Locale.ROOT);
        for (String suffix : IMAGE_SUFFIXES) {
            if (lower.endsWith(suffix)) {
                return true;
            }
        }
        return false;
    }
}
