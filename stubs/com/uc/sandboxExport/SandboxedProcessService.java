// Stand-in for the vendor web core's sandboxed process service (com.uc.sandboxExport), not served:
// a plain Service; there is no web core to bind it, so it gives no binder.
package com.uc.sandboxExport;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SandboxedProcessService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
