/*
 * Registers one static set of ActivityLifecycleCallbacks on the Application and holds the latest
 * resumed Activity only through a weak reference, so tracking never keeps an Activity alive.
 * register must be called before getCurrentAt can see anything. After that, onActivityResumed
 * replaces the reference, and onActivityDestroyed clears it only when the destroyed Activity is
 * the one held.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Keeps the Activity last resumed in the application, for the dialogs and toasts the scenes show.
 * It is dropped when that Activity is destroyed.
 */
public class AppLifecycle {
    private static final String TAG = "AppLifecycle";
    /**
     * volatile so a reference written on the main thread is seen by readers on other threads. It
     * starts as an empty reference, never null, so sCurrent.get() needs no null check.
     */
    private static volatile WeakReference<Activity> sCurrent = new WeakReference<>(null);

    private static final Application.ActivityLifecycleCallbacks CALLBACKS = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            sCurrent = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The identity check keeps a newer Activity when an older one is destroyed later. For
            // example, A resumed, then B resumed, then A destroyed still leaves B.
            if (sCurrent.get() == activity) {
                sCurrent = new WeakReference<>(null);
            }
        }
    };

    /**
     * Starts tracking on the context's application. A second call replaces the first registration.
     * When the context is itself an Activity it counts as the current one until another resumes.
     */
    public static void register(Context context) {
        if (context instanceof Activity) {
            sCurrent = new WeakReference<>((Activity) context);
        }
        Context appContext = context.getApplicationContext();
        if (appContext instanceof Application) {
            Application application = (Application) appContext;
            // Unregistering first keeps repeated register calls from adding the same callbacks
            // twice, which would run each callback twice per event.
            application.unregisterActivityLifecycleCallbacks(CALLBACKS);
            application.registerActivityLifecycleCallbacks(CALLBACKS);
        } else {
            LogUtils.w(TAG, "register: no application for " + context);
        }
    }

    /**
     * The current Activity, or null before one has resumed or after it was destroyed.
     */
    public static Activity getCurrentAt() {
        return sCurrent.get();
    }
}
