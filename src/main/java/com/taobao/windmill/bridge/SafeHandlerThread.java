package com.taobao.windmill.bridge;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.taobao.windmill.global.GlobalContextHolder;

/**
 * HandlerThread that owns its own Handler; {@link #wrapSafe} wraps runnables in try-catch.
 *
 * <p>When the app is debuggable, exceptions in Runnable.run() are re-thrown.
 * Otherwise, exceptions are logged and swallowed.
 */
public class SafeHandlerThread extends HandlerThread {

  private Handler handler;

  /**
   * Starts the thread in the constructor so getLooper() returns a looper the handler can bind to.
   */
  public SafeHandlerThread(String name) {
    super(name);
    start();
    this.handler = new Handler(getLooper());
  }

  /**
   * Returns null for null and never wraps an already-wrapped task twice.
   */
  public static Runnable wrapSafe(Runnable task) {
    if (task == null) {
      return null;
    }
    if (task instanceof SafeRunnable) {
      return task;
    }
    return new SafeRunnable(task);
  }

  @Override
  public boolean quit() {
    // Drops all pending tasks and messages so none run after quit.
    if (this.handler != null) {
      this.handler.removeCallbacksAndMessages(null);
    }
    return super.quit();
  }

  public Handler getHandler() {
    return this.handler;
  }

  /**
   * Wrapper runnable that catches exceptions.
   * In debug builds, re-throws. In release, swallows with log.
   */
  static class SafeRunnable implements Runnable {
    static final String TAG = "WMLSafeRunnable";
    final Runnable task;

    SafeRunnable(Runnable task) {
      this.task = task;
    }

    /**
     * Any failure reading the app flags, including a missing context, counts as non-debuggable.
     */
    boolean isDebuggable() {
      boolean debug = false;
      try {
        Context ctx = GlobalContextHolder.getContext();
        int flags = ctx.getApplicationInfo().flags;
        debug = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
      } catch (Exception e) {
        // ignore
      }
      return debug;
    }

    @Override
    public void run() {
      // A null task does nothing. Failures are rethrown only in debuggable apps and otherwise
      // logged and dropped.
      try {
        if (this.task != null) {
          this.task.run();
          return;
        }
      } catch (Throwable t) {
        if (isDebuggable()) {
          Log.e(TAG, "SafeRunnable run throw expection:" + t.getMessage());
          throw t;
        }
        Log.w(TAG, t);
      }
    }
  }
}
