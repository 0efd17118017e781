package com.alibaba.triver.ipc.client;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.ariver.kernel.common.utils.RVLogger;

/**
 * The service of a container slot (IpcMsgClientService1..5 pair with TriverSubActivity1..5). The
 * main process binds it to watch the slot (binder death = slot gone) and starts it with an extra
 * "processMessage" bundle to hand a message to the slot; nothing in the container consumes such a
 * message yet, so it is logged.
 */
public class IpcMsgClientService extends Service {

    private static final String TAG = "AriverTriver:IpcMsgClientService";

    /**
     * One binder per service instance; it carries no calls and only lets the binding side observe
     * the binder's death.
     */
    private final IBinder binder = new Binder();

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, or one without the extra, is only acknowledged.
        Bundle message = intent != null ? intent.getBundleExtra("processMessage") : null;
        if (message != null) {
            RVLogger.d(TAG, getClass().getSimpleName() + " processMessage " + message);
        }
        // Not sticky: if the process is killed, the system does not restart this service on its
        // own.
        return START_NOT_STICKY;
    }

    /**
     * Separate classes give each slot its own service to bind and start.
     */
    public static class IpcMsgClientService1 extends IpcMsgClientService {
    }

    public static class IpcMsgClientService2 extends IpcMsgClientService {
    }

    public static class IpcMsgClientService3 extends IpcMsgClientService {
    }

    public static class IpcMsgClientService4 extends IpcMsgClientService {
    }

    public static class IpcMsgClientService5 extends IpcMsgClientService {
    }
}
