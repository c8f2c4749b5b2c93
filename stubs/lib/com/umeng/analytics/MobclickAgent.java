/*
 * Stands in for Umeng's page statistics (com.umeng.analytics.MobclickAgent), which is not served:
 * it only logs the calls and sends nothing.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onResume(Context context) {
        Log.i("UMeng", "onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i("UMeng", "onPause " + context.getClass().getSimpleName());
    }
}
