// Stand-in for the mini-program kernel (com.alibaba.ariver, obfuscated name kept as its caller
// uses it): the shared worker dispatch handler, on its own background thread.
package com.alibaba.ariver;

import android.os.Handler;
import android.os.HandlerThread;

public class a {

    private static Handler handler;

    public static synchronized Handler a() {
        if (handler == null) {
            HandlerThread thread = new HandlerThread("RVWorkerDispatch");
            thread.start();
            handler = new Handler(thread.getLooper());
        }
        return handler;
    }
}
