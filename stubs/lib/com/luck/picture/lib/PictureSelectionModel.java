/*
 * Stands in for PictureSelector's request (com.luck.picture.lib.PictureSelectionModel, 2.x API), which is not served:
 * forResult hands on to the device's own picker (ACTION_GET_CONTENT) or camera (ACTION_IMAGE_CAPTURE, writing to
 * <cache>/picture_selector/capture_<time>.jpg through the FileProvider "<package>.fileprovider"), whose answer comes
 * back to the activity under the request code; PictureSelector.obtainMultipleResult reads it.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import java.io.File;

public class PictureSelectionModel {
    private final Activity activity;
    private final boolean camera;
    private final String mimeType;
    private int maxSelectNum = 9;

    PictureSelectionModel(Activity activity, boolean camera, int chooseMode) {
        this.activity = activity;
        this.camera = camera;
        this.mimeType = chooseMode == 1 ? "image/*" : "*/*";
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent;
        if (camera) {
            File file = new File(PictureSelector.folder(activity), "capture_" + System.currentTimeMillis() + ".jpg");
            PictureSelector.captureFile = file;
            Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                    .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            PictureSelector.captureFile = null;
            intent = new Intent(Intent.ACTION_GET_CONTENT).setType(mimeType).addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectNum > 1);
        }
        activity.startActivityForResult(intent, requestCode);
    }
}
