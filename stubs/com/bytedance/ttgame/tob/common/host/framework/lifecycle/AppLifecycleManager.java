// Stand-in for the host game framework's foreground tracker: listeners hear enterForeground when
// the first activity starts and enterBackground when the last one stops. The host framework
// installs it on its application.
package com.bytedance.ttgame.tob.common.host.framework.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public final class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {
    private static final AppLifecycleManager instance = new AppLifecycleManager();
    private final CopyOnWriteArrayList<LifecycleAdapter> listeners = new CopyOnWriteArrayList<>();
    private Application application;
    private int started;

    public static AppLifecycleManager getInstance() {
        return instance;
    }

    public synchronized void init(Application app) {
        if (application != null) {
            application.unregisterActivityLifecycleCallbacks(this);
        }
        listeners.clear();
        started = 0;
        application = app;
        app.registerActivityLifecycleCallbacks(this);
    }

    public void registerLifecycleListener(LifecycleAdapter listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregisterLifecycleListener(LifecycleAdapter listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            for (LifecycleAdapter listener : listeners) {
                listener.enterForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0 && --started == 0) {
            for (LifecycleAdapter listener : listeners) {
                listener.enterBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    public static class LifecycleAdapter {
        public void enterForeground() {
        }

        public void enterBackground() {
        }
    }
}
