/*
 * A thin wrapper over android.util.Log that tags each line with the simple name of the class
 * given, for example "LikeItemTask".
 */
package com.qualeto.android.util;

import android.util.Log;

/**
 * Writes to android.util.Log with the simple class name as the tag.
 */
public class Logger {
    private final String tag;

    public Logger(Class<?> clazz) {
        tag = clazz.getSimpleName();
    }

    public void d(Throwable t) {
        // String.valueOf turns a null exception message into the text "null", so Log always
        // receives a message string.
        Log.d(tag, String.valueOf(t.getMessage()), t);
    }

    public void i(String msg) {
        Log.i(tag, msg);
    }

    public void w(String msg) {
        Log.w(tag, msg);
    }

    public void w(Throwable t) {
        Log.w(tag, t);
    }

    public void w(String msg, Throwable t) {
        Log.w(tag, msg, t);
    }

    public void e(String msg) {
        Log.e(tag, msg);
    }

    public void e(Throwable t) {
        Log.e(tag, String.valueOf(t.getMessage()), t);
    }

    public void e(String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
