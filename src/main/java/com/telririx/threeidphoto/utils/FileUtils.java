/*
 * Static java.io helpers that check and create folders, test whether a file exists, delete
 * recursively, copy bytes and write text. Each reports failure through its boolean result, or by
 * doing nothing, and none throws IOException.
 */
package com.telririx.threeidphoto.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

    public static boolean isFolderExist(String dir) {
        return dir != null && new File(dir).isDirectory();
    }

    public static boolean makeFolders(String dir) {
        // True when the folder already exists or mkdirs creates it along with any missing parents.
        // A plain file already at that path makes it false.
        return dir != null && (new File(dir).isDirectory() || new File(dir).mkdirs());
    }

    /**
     * False for null.
     */
    public static boolean isFileExist(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean deleteFile(String path) {
        // Returns false for a folder that still holds entries; the File overload empties it first.
        return path != null && new File(path).delete();
    }

    /**
     * Deletes what a folder holds, keeping the folder; with keepFolder false the folder goes too.
     * A plain file is deleted.
     */
    public static void deleteFile(File file, boolean keepFolder) {
        // listFiles is null for a plain file or an unreadable folder, so the loop is skipped and
        // only the delete below can run.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                // Children are always removed, subfolders included, so each subfolder is emptied
                // before it is deleted.
                deleteFile(child, false);
            }
        }
        if (!keepFolder || !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * Copies src to dest, creating dest's folders; false when src can't be read.
     */
    public static boolean copyFile(String src, String dest) {
        File target = new File(dest);
        // A bare file name has no parent, so no folders are made and the path is resolved against
        // the working directory.
        if (target.getParentFile() != null) {
            target.getParentFile().mkdirs();
        }
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return true;
        } catch (IOException e) {
            // Also reached when dest can't be opened or a write fails; a partly written dest may
            // then remain.
            return false;
        }
    }

    public static boolean writeFile(String path, String content, boolean append) {
        // With append false an existing file is truncated. The text is encoded in the platform
        // default charset.
        try (FileWriter writer = new FileWriter(path, append)) {
            writer.write(content);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
