/*
 * Runs on its own thread to clear a directory: when the path given at construction names a
 * directory holding at least maxCount entries, every entry is deleted; a blank path, a
 * non-directory or fewer entries leave everything as it is.
 */
package com.torriza.mobile.utils.image;

import com.torriza.mobile.utils.StringUtil;

import java.io.File;

/**
 * Deletes all files in the cache directory once it holds maxCount files or more.
 */
public class DelImageCache extends Thread {
    private String dir;
    private int maxCount;

    public DelImageCache(String dir, int maxCount) {
        this.dir = dir;
        this.maxCount = maxCount;
    }

    public void run() {
        if (StringUtil.isBlank(dir)) {
            return;
        }

        File fso = new File(dir);
        if (!fso.isDirectory()) {
            return;
        }
        File[] list = fso.listFiles();
        // With maxCount 50, a directory of 50 entries is cleared, while one of 49 is left
        // untouched.
        if (list.length >= maxCount) {
            for (File f : list) {
                boolean deleted = f.delete();
                if (!deleted) {
                    deleted = f.delete();
                }
            }
        }
    }
}
