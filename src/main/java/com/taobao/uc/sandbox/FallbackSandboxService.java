/*
 * Public create, getBinder and release methods call the inherited onCreate, onBind and onDestroy
 * of the sandboxed-process service.
 */
package com.taobao.uc.sandbox;

import android.content.Intent;
import android.os.IBinder;

import com.uc.sandboxExport.SandboxedProcessService;

public class FallbackSandboxService extends SandboxedProcessService {
    public void release() {
        super.onDestroy();
    }

    public void create() {
        super.onCreate();
    }

    public IBinder getBinder(Intent intent) {
        return super.onBind(intent);
    }
}
