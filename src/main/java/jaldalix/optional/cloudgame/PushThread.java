/*
 * Provides one shared background thread with its own looper for running tasks away from the
 * caller's thread. The instance is created on first use. Its constructor starts the thread and
 * binds a handler to that looper, and post and postDelayed queue runnables on it.
 */
package jaldalix.optional.cloudgame;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.bytedance.common.utility.collection.WeakHandler;

/**
 * 创建单独线程用于推送消息
 */
public class PushThread implements WeakHandler.IHandler {

    private static PushThread instance;

    private final Looper mLooper;
    private final WeakHandler handler;

    private final HandlerThread handlerThread = new HandlerThread("PushThreadHandler");

    public static PushThread getInstance() {
        if (instance == null) {
            synchronized (PushThread.class) {
                if (instance == null) {
                    instance = new PushThread();
                }
            }
        }
        return instance;
    }

    /**
     * The thread must be started first, because getLooper waits until the started thread has
     * prepared its looper.
     */
    private PushThread() {
        handlerThread.start();
        mLooper = handlerThread.getLooper();
        handler = new WeakHandler(mLooper, this);
    }

    /**
     * Plain messages sent to the handler are ignored, and only posted runnables do work.
     */
    @Override
    public void handleMsg(Message msg) {
    }

    public Looper getLooper() {
        return mLooper;
    }

    public WeakHandler getHandler() {
        return handler;
    }

    /**
     * 提交任务到线程执行
     */
    public void post(Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postDelayed(Runnable runnable, long timeOut) {
        // A zero or negative delay posts at once, as post does by passing 0. For example,
        // postDelayed(r, 500) runs r about 500 ms later.
        if (timeOut <= 0) {
            handler.post(runnable);
        } else {
            handler.postDelayed(runnable, timeOut);
        }
    }

}
