/*
 * Owns the single overlay panel and forwards listener, scene and expand requests to it on the main
 * thread. init creates the panel once and installs the stored listener. setMockScene and expand
 * called before the panel exists do nothing. Every view access goes through runOnMain, so callers
 * may use any thread.
 */
package com.bytedance.cloudplay.gamesdk.mock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.pack.BuildConfig;

import jaldalix.optional.cloudgame.MockPanelView;

/**
 * The mock float. Off unless enabled (debug builds start enabled): while off, init shows nothing
 * and the @Mock(SCENE) calls run for real; while on, they open the panel instead.
 */
public class MockTool {
    private static final MockTool INSTANCE = new MockTool();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because callers on any thread read and write it.
     */
    private volatile boolean mockEnable = BuildConfig.DEBUG;
    private MockPanelView panelView;
    /**
     * Kept so that a panel created later by init still receives the listener set before it.
     */
    private MockListener mockListener;

    public static MockTool inst() {
        return INSTANCE;
    }

    public boolean isMockEnable() {
        return mockEnable;
    }

    /** Takes effect for the panel at the next init. */
    public void setMockEnable(boolean mockEnable) {
        this.mockEnable = mockEnable;
    }

    /** Puts the panel, collapsed to its icon, in an overlay window (needs SYSTEM_ALERT_WINDOW). Once only. */
    public void init(Context context) {
        // The check runs on the caller's thread at call time, so enabling mock later needs another
        // init call.
        if (!mockEnable) {
            return;
        }
        runOnMain(() -> {
            // Stops a second panel from being made when init runs more than once. The checks are
            // serialized on the main thread, so two inits cannot both see null.
            if (panelView == null) {
                panelView = new MockPanelView(context);
                panelView.setMockListener(mockListener);
                panelView.addToWindow(context);
            }
        });
    }

    public void setMockListener(MockListener mockListener) {
        this.mockListener = mockListener;
        // The lambda captures the parameter rather than re-reading the field, so the panel gets
        // this call's listener even if another set runs before the post.
        runOnMain(() -> {
            if (panelView != null) {
                panelView.setMockListener(mockListener);
            }
        });
    }

    public void setMockScene(MockScene mockScene) {
        runOnMain(() -> {
            // Dropped when no panel exists, as when mock is off or init has not run yet.
            if (panelView != null) {
                panelView.setMockScene(mockScene);
            }
        });
    }

    public void expand() {
        runOnMain(() -> {
            if (panelView != null) {
                panelView.expand();
            }
        });
    }

    private void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }
}
