// Stand-in for the push channel (com.taobao.accs), not served: the base of a service receiving
// channel data. No channel runs, so nothing calls it.
package com.taobao.accs.base;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class TaoBaseService extends Service {

    public static class ExtraInfo {
    }

    public abstract void onData(String serviceId, String userId, String dataId, byte[] data, ExtraInfo extraInfo);

    public abstract void onBind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onUnbind(String serviceId, int errorCode, ExtraInfo extraInfo);

    public abstract void onSendData(String serviceId, String dataId, int errorCode, ExtraInfo extraInfo);

    public abstract void onResponse(String serviceId, String dataId, int errorCode, byte[] response, ExtraInfo extraInfo);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
