package com.cn.galranex.utils;

import java.io.File;

/**
 * File lookups by path.
 */
public class FileUtils {
    /**
     * Null for a null or blank path.
     */
    public static File getFileByPath(String filePath) {
        return filePath == null || filePath.trim().isEmpty() ? null : new File(filePath);
    }

    public static boolean isFileExists(File file) {
        return file != null && file.exists();
    }
}
