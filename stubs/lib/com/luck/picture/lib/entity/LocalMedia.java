/*
 * Stands in for PictureSelector's picked item (com.luck.picture.lib.entity.LocalMedia, 2.x API), which is not served.
 */
package com.luck.picture.lib.entity;

public class LocalMedia {
    private final String compressPath;

    public LocalMedia(String compressPath) {
        this.compressPath = compressPath;
    }

    /** The compressed copy of the picked picture. */
    public String getCompressPath() {
        return compressPath;
    }
}
