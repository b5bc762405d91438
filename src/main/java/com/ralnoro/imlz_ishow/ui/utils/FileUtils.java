/*
 * Static file helpers built on java.io: unzipping an asset or a zip file into a folder, deleting
 * files and folder trees recursively, summing sizes and formatting byte counts. Both unzip entry
 * points feed one streaming loop that writes each entry under the output folder.
 */
package com.ralnoro.imlz_ishow.ui.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The app's file helpers: unzipping, deleting and measuring.
 */
public class FileUtils {

    /** Unzips the asset into destDir; false if it cannot be read or holds no entry. */
    public static boolean unZip(Context context, String assetName, String destDir) {
        try {
            // An IOException from opening or extracting is printed and turned into false, whereas
            // UnZipFolder lets it propagate.
            return unzip(context.getAssets().open(assetName), destDir);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /** Unzips the file into outDir; false if it holds no entry (not a zip). */
    public static boolean UnZipFolder(String zipPath, String outDir) throws IOException {
        return unzip(new FileInputStream(zipPath), outDir);
    }

    private static boolean unzip(InputStream in, String outDir) throws IOException {
        int count = 0;
        byte[] buffer = new byte[8192];
        // try-with-resources closes the zip stream, and the source stream under it, even on
        // failure.
        try (ZipInputStream zip = new ZipInputStream(in)) {
            // count includes every entry, folders too, so an archive holding only one empty folder
            // still returns true.
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; count++) {
                File file = new File(outDir, entry.getName());
                if (entry.isDirectory()) {
                    file.mkdirs();
                    continue;
                }
                // A file entry can come before the entry for its folder, so the parent folder is
                // created here as well.
                file.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(file)) {
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    for (int n; (n = zip.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                }
            }
        }
        return count > 0;
    }

    /** True when no file is left at the path. */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        // A path that never existed counts as deleted.
        return !file.exists() || file.delete();
    }

    /** Deletes everything under the path, and the path itself if deleteThisPath. */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        // listFiles returns null for a plain file or a missing path, so the recursion stops there
        // and only the delete remains.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolderFile(child.getPath(), true);
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /** Bytes in the file, or in all files under the folder. */
    public static long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A plain file gives its length, and a missing path gives 0.
            return file.length();
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }

    /** A byte count as text, e.g. 0.0B, 12.50KB, 3.20MB, 1.05GB. */
    public static String getFormatSize(double size) {
        double kb = size / 1024;
        if (kb < 1) {
            // Below 1024 the raw double is printed, so 500 gives "500.0B", while 1536 gives
            // "1.50KB".
            return size + "B";
        }
        double mb = kb / 1024;
        if (mb < 1) {
            return String.format(Locale.US, "%.2fKB", kb);
        }
        double gb = mb / 1024;
        if (gb < 1) {
            return String.format(Locale.US, "%.2fMB", mb);
        }
        return String.format(Locale.US, "%.2fGB", gb);
    }
}
