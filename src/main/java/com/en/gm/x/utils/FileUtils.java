/*
 * Creates a file only when nothing exists at the path yet, making missing parent folders first.
 * Any step that fails gives false instead of an exception.
 */
package com.en.gm.x.utils;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * True when something (file or directory) exists at path, or an empty file could be created
     * there, parent directories included.
     */
    public static boolean createOrExistsFile(String path) {
        // null, empty and blank paths are rejected before the file system is touched.
        if (path == null || path.trim().length() == 0) {
            return false;
        }
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        // A bare name such as "a.txt" has no parent, so no folders are made and the file is
        // created relative to the working directory.
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            // Also false when the file appeared between the exists check and this call.
            return file.createNewFile();
        } catch (IOException e) {
            return false;
        }
    }
}
