/*
 * Stands in for PictureSelector's constants (com.luck.picture.lib.config.PictureConfig, 2.x API), which is not served.
 */
package com.luck.picture.lib.config;

public final class PictureConfig {
    public static final int CHOOSE_REQUEST = 188;
}
