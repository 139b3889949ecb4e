/*
 * Carries settings for writing a bitmap out: width, height, compression format, quality, file
 * name, directory and an ExportTarget. All of them are set in the constructor and read back
 * through plain getters.
 */
package com.jalnolin;

import android.graphics.Bitmap;

public class ImageExportConfig {
    /**
     * Fields are public and not final, so callers can change them after construction without going
     * through the getters.
     */
    public Bitmap.CompressFormat format;
    public int height;
    public String directory;
    public String fileName;
    public int quality;
    public ExportTarget target;
    public int width;

    /**
     * Stores every argument as given, with no range or null checks, so invalid sizes or a null
     * format surface only where they are used.
     */
    public ImageExportConfig(int width, int height, Bitmap.CompressFormat format,
                       int quality, String fileName, String directory, ExportTarget target) {
        this.width = width;
        this.height = height;
        this.format = format;
        this.quality = quality;
        this.fileName = fileName;
        this.directory = directory;
        this.target = target;
    }

    public Bitmap.CompressFormat getFormat() {
        return this.format;
    }

    public int getQuality(){
        return this.quality;
    }

    public ExportTarget getTarget() {
        return this.target;
    }


    public String getFileName() {
        return this.fileName;
    }

    public String getDirectory() {
        return this.directory;
    }

    public int getWidth() {
        return this.width;
    }

    public int getHeight() {
        return this.height;
    }
}
