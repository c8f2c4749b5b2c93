/*
 * Stands in for the OCR SDK's dictionary loader (exocr.exocrengine.EXOCRDict), which is not served.
 * The stand-in engine (EXOCREngine) needs no dictionary, only its card folders:
 * <app external files dir>/exocr/front/ and .../exocr/back/ (the app's files dir when no external storage),
 * the cards that lie before the camera when the front or the back is scanned.
 */
package exocr.exocrengine;

import android.content.Context;

import java.io.File;

public class EXOCRDict {

    /** Makes the card folders; true when both are there. */
    public static boolean InitDict(Context context) {
        File front = cardFolder(context, true);
        File back = cardFolder(context, false);
        return (front.isDirectory() || front.mkdirs()) & (back.isDirectory() || back.mkdirs());
    }

    public static File cardFolder(Context context, boolean front) {
        File root = context.getExternalFilesDir(null);
        if (root == null) root = context.getFilesDir();
        return new File(new File(root, "exocr"), front ? "front" : "back");
    }
}
