/*
 * Stands in for PictureSelector's media kinds (com.luck.picture.lib.config.PictureMimeType, 2.x API), which is not served.
 */
package com.luck.picture.lib.config;

public final class PictureMimeType {
    public static int ofImage() {
        return 1;
    }
}
