/*
 * Vibrates the device for a given number of milliseconds through the system vibrator service.
 */
package com.taltetor.guard.util;

import android.content.Context;
import android.os.Vibrator;

/**
 * 提醒工具
 */
public class NoticeUtils {

    /**
     * 震动提醒
     *
     * @param context
     * @param milliseconds 震动时长
     */
    public static void remind(Context context, long milliseconds) {
        // The vibrator is looked up from the passed context on every call and is not kept.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }
}
