/*
 * Stores the arguments at makeText and builds the real Toast only in show, on the main thread.
 * Each CustomToast holds a strong reference to its context until it is dropped.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * A Toast that can be shown from any thread: show() goes to the main thread. With no context (no
 * Activity yet) the text is only logged.
 */
public class CustomToast {
    private static final String TAG = "CustomToast";
    private final Context context;
    private final CharSequence text;
    private final int duration;

    private CustomToast(Context context, CharSequence text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    public static CustomToast makeText(Context context, CharSequence text, int duration) {
        return new CustomToast(context, text, duration);
    }

    public void show() {
        // The null check runs before any thread hop, so a missing context is logged on the calling
        // thread.
        if (context == null) {
            LogUtils.w(TAG, "no context, toast not shown: " + text);
            return;
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(context, text, duration).show();
        } else {
            // A new Handler is made on each call. The context and text stay referenced until the
            // posted Runnable runs.
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, text, duration).show());
        }
    }
}
