/*
 * Runs a timer tick by posting the work to the host's handler rather than doing it on the timer
 * thread. A tick is dropped when the context is null or its b() returns true. A one-shot task
 * removes its id from the host before the call and cancels itself after it. A repeating task sets
 * a running flag, so later ticks are skipped until the posted work finishes.
 */
package com.alibaba.ariver.v8worker;

import com.alibaba.ariver.kernel.common.utils.RVLogger;
import com.alibaba.jsi.standard.b;
import com.alibaba.jsi.standard.js.j;
import com.alibaba.jsi.standard.js.w;

/**
 * The timer implement class do the real timer execution.
 */
class JsTimerTask extends TimerTaskBase {
    private final String tag = "JsTimerTask";
    private TimerHost timerHost;
    private b context;
    private j callback;
    private int timerId;
    private boolean repeating;
    /**
     * Set and cleared on the handler's thread but read on the timer thread, hence volatile; a tick
     * that finds it true is skipped rather than queued.
     */
    private volatile boolean running = false;

    public JsTimerTask(TimerHost timerHost, b context, j callback, int timerId, boolean repeating) {
        this.timerHost = timerHost;
        this.context = context;
        this.callback = callback;
        this.timerId = timerId;
        this.repeating = repeating;
    }

    @Override
    public void run() {
        if (repeating && running) {
            // Wait until last is done.
            return;
        }
        try {
            // A local copy makes the null check and b() see the same reference.
            b currentContext = context;
            if (currentContext == null || currentContext.b()) {
                return;
            }
            timerHost.getHandler().post(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Checked again because state can change between posting and running; once
                        // cancel has cleared callback, the posted work does nothing.
                        if (timerHost == null || callback == null || context == null || context.b()) {
                            return;
                        }
                        if (!repeating) {  // Non-repeating timer dispose immediately.
                            // Removed before the call, so the id is gone even if the call throws.
                            timerHost.removeTimer(timerId);
                        } else {   // Mark as running, after call done, we're going to change it.
                            running = true;
                        }
                        w retVal = callback.a(context, (w) null, (w[]) null);
                        if (retVal != null) {
                            retVal.a();
                        }

                        // After call, if is repeating, we mark the last call is done.
                        if (!repeating) {
                            cancel();
                        } else {
                            running = false;
                        }
                    } catch (Throwable t) {
                        RVLogger.e(tag, "JSTimerTask error : " + t);
                        // Clearing the flag here lets a repeating timer keep firing after an
                        // error.
                        running = false;
                    }
                }
            });

        } catch (Throwable t) {
            RVLogger.d(tag, "JsTimerTask.run error: " + t);
        }
    }

    @Override
    public boolean cancel() {
        // Because callback is cleared after a(), a second cancel skips a() and only reaches the
        // base cancel.
        j currentCallback = callback;
        if (currentCallback != null) {
            currentCallback.a();
            callback = null;
        }
        return super.cancel();
    }
}
