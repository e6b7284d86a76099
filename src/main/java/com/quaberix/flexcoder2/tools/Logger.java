/*
 * Wrappers over android.util.Log that tag each message "flexcoder", so all app logs filter under
 * one tag.
 */
package com.quaberix.flexcoder2.tools;

import android.util.Log;

public class Logger {
    public static final String TAG = "flexcoder";

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
