/*
 * Static helper that forwards a tag and message to Android's debug log.
 */
package com.beldavel.LLActivity.util;

import android.util.Log;

public class LLCustomDebug {
    public static void logDebug(String tag, String msg) {
        Log.d(tag, msg);
    }
}
