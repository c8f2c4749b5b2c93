/*
 * Stands in for PictureSelector (com.luck.picture.lib.PictureSelector, 2.x API), which is not served. The gallery and
 * the camera are the device's (see PictureSelectionModel). obtainMultipleResult takes the picked pictures (the
 * answer's data Uri or clip items, content: or file:; else the camera's output file) and returns a compressed copy
 * of each: at most 1280 pixels on its longer side, JPEG, in <cache>/picture_selector/.
 */
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike PictureSelector, whose obtainMultipleResult only returns the LocalMedia list its own
 * picker screen put into the result Intent, this stub builds that list itself. It reads the system
 * picker's Uris, or the camera file that PictureSelectionModel.forResult left in captureFile, and
 * decodes and compresses each picture here. create must be called first, because it sets the
 * appContext that open and compress use.
 */
public final class PictureSelector {
    private static final int MAX_SIDE = 1280;
    private static Context appContext;
    static File captureFile;
    private final Activity activity;

    private PictureSelector(Activity activity) {
        this.activity = activity;
    }

    public static PictureSelector create(Activity activity) {
        appContext = activity.getApplicationContext();
        return new PictureSelector(activity);
    }

    public PictureSelectionModel openGallery(int chooseMode) {
        return new PictureSelectionModel(activity, false, chooseMode);
    }

    public PictureSelectionModel openCamera(int chooseMode) {
        return new PictureSelectionModel(activity, true, chooseMode);
    }

    static File folder(Context context) {
        File folder = new File(context.getCacheDir(), "picture_selector");
        folder.mkdirs();
        return folder;
    }

    public static List<LocalMedia> obtainMultipleResult(Intent data) {
        List<Uri> picked = new ArrayList<>();
        if (data != null && data.getClipData() != null) {
            for (int i = 0; i < data.getClipData().getItemCount(); i++) picked.add(data.getClipData().getItemAt(i).getUri());
        } else if (data != null && data.getData() != null) {
            picked.add(data.getData());
        } else if (captureFile != null) {
            picked.add(Uri.fromFile(captureFile));
        }
        List<LocalMedia> result = new ArrayList<>();
        for (Uri uri : picked) {
            try {
                result.add(new LocalMedia(compress(uri)));
            } catch (Exception e) {
                android.util.Log.w("PictureSelector", "cannot read " + uri, e);
            }
        }
        return result;
    }

    private static InputStream open(Uri uri) throws Exception {
        return "file".equals(uri.getScheme()) ? new FileInputStream(uri.getPath())
                : appContext.getContentResolver().openInputStream(uri);
    }

    private static String compress(Uri uri) throws Exception {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = open(uri)) {
            BitmapFactory.decodeStream(in, null, options);
        }
        int side = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (side / (options.inSampleSize * 2) >= MAX_SIDE) options.inSampleSize *= 2;
        Bitmap bitmap;
        try (InputStream in = open(uri)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) throw new IllegalArgumentException("not a picture");
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
        }
        File file = new File(folder(appContext), "compress_" + System.nanoTime() + ".jpg");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        }
        return file.getPath();
    }
}
