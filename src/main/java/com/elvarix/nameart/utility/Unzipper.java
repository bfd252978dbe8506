/*
 * Extracts a zip archive into destDir, creating that folder when the object is built. Paths are
 * built by appending entry names to destDir as plain strings, so destDir needs a trailing
 * separator: with "/x/out", entry "a.png" becomes "/x/outa.png", fails the containment check and
 * is skipped.
 */
package com.elvarix.nameart.utility;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Unzipper {

    public static String code = "8325";

    private String zipPath;
    private String destDir;

    public Unzipper(String _zipPath, String _destDir) {
        zipPath = _zipPath;
        destDir = _destDir;
        createDirectory("");
    }


    /**
     * The empty name passed by the constructor creates destDir itself; mkdirs also makes missing
     * parents.
     */
    private void createDirectory(String dir) {
        File f = new File(destDir + dir);
        if (!f.isDirectory()) {
            f.mkdirs();
        }
    }

    private boolean isInsideDestDir(String name) throws IOException {
        // An empty destDir is measured against the working directory. The separator test keeps
        // "out2/x" from matching base "out", and an entry like "../a" resolves above the base and
        // returns false.
        String base = new File(destDir.isEmpty() ? "." : destDir).getCanonicalPath();
        String target = new File(destDir + name).getCanonicalPath();
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    /** Returns false when the archive cannot be read or an entry cannot be written. */
    public boolean unzip() {
        try {
            FileInputStream fin = new FileInputStream(zipPath);
            ZipInputStream zin = new ZipInputStream(fin);
            ZipEntry ze = null;
            while ((ze = zin.getNextEntry()) != null) {
                Log.v("Decompress", "Unzipping " + ze.getName());
                if (!isInsideDestDir(ze.getName())) {
                    Log.w("Decompress", "Skipping " + ze.getName());
                    continue;
                }
                if (ze.isDirectory()) {
                    createDirectory(ze.getName());
                } else {
                    // An entry may sit in a folder that has no entry of its own.
                    new File(destDir + ze.getName()).getParentFile().mkdirs();
                    FileOutputStream fout = new FileOutputStream(destDir + ze.getName());
                    try {
                        byte[] buffer = new byte[8192];
                        int len;
                        while ((len = zin.read(buffer)) != -1) {
                            fout.write(buffer, 0, len);
                        }
                    } finally {
                        // Closes the file even when a read or write fails, before the exception
                        // reaches the outer catch.
                        fout.close();
                    }
                    zin.closeEntry();
                }

            }
            zin.close();
            return true;
        } catch (Exception e) {
            // Any exception, including one from the containment check, stops the run and returns
            // false; files already written stay.
            Log.e("Decompress", "unzip", e);
            return false;
        }

    }
}
