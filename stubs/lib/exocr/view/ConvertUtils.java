/*
 * Stands in for the OCR SDK's unit helper (exocr.view.ConvertUtils), which is not served.
 */
package exocr.view;

import android.content.Context;

public class ConvertUtils {
    /** dp to pixels by the display density. */
    public static float dip2px(Context context, float dpValue) {
        return dpValue * context.getResources().getDisplayMetrics().density;
    }
}
