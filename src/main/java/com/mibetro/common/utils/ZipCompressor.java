/*
 * Writes the given files into one zip archive at the target path, each as an entry named by its
 * file name without folders, copying the data through a fixed-size buffer.
 */
package com.mibetro.common.utils;

import com.mibetro.common.Tools;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCompressor {

    private String[] _files;
    private String _zipFile;
    private static final int BUFFER=8024;

    public ZipCompressor(String[] files, String zipFile) {
        this._files = files;
        this._zipFile = zipFile;
    }

    public void zip() {
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            out = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(_zipFile)));
            byte data[] = new byte[BUFFER];
            // Each file is opened, copied and closed before the next one; origin still refers to
            // the current stream, so the finally block can close it if a copy fails.
            for(String file: _files) {
                origin = new BufferedInputStream(new FileInputStream(file), BUFFER);
                // Two inputs with the same file name in different folders get the same entry name,
                // and putNextEntry then throws, which surfaces as a RuntimeException.
                ZipEntry entry = new ZipEntry(file.substring(file.lastIndexOf(File.separatorChar)+1));
                out.putNextEntry(entry);
                int count;
                while((count = origin.read(data, 0, BUFFER)) != -1) {
                    out.write(data, 0, count);
                }
                out.closeEntry();
                Tools.closeSafe(origin);
            }
            out.finish();
            out.flush();
        } catch (IOException e) {
            throw new RuntimeException(e);
        } finally {
            Tools.closeSafe(origin);
            Tools.closeSafe(out);
        }
    }
}
