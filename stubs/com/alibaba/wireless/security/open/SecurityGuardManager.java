// Stand-in for the security module (com.alibaba.wireless.security), which is not served. It holds
// no keys: the app key is the one set in the system property "security.appkey", and there is none
// when it is not set. Data encryption, the protected store and the open-id analysis are not
// available (null components).
package com.alibaba.wireless.security.open;

import android.content.Context;

import com.alibaba.wireless.security.open.dynamicdataencrypt.IDynamicDataEncryptComponent;
import com.alibaba.wireless.security.open.dynamicdatastore.IDynamicDataStoreComponent;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.opensdk.IOpenSDKComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

public class SecurityGuardManager {
    private static final SecurityGuardManager INSTANCE = new SecurityGuardManager();

    public interface Initializer {
        int initialize(Context context) throws SecException;
    }

    public static Initializer getInitializer() {
        return new Initializer() {
            @Override
            public int initialize(Context context) throws SecException {
                if (context == null) {
                    throw new SecException("context is null", 101);
                }
                return 0;
            }
        };
    }

    public static SecurityGuardManager getInstance(Context context) throws SecException {
        return INSTANCE;
    }

    public IStaticDataStoreComponent getStaticDataStoreComp() {
        return new IStaticDataStoreComponent() {
            @Override
            public String getAppKeyByIndex(int index, String authCode) {
                return index == 0 ? System.getProperty("security.appkey") : null;
            }
        };
    }

    public IDynamicDataEncryptComponent getDynamicDataEncryptComp() {
        return null;
    }

    public IDynamicDataStoreComponent getDynamicDataStoreComp() {
        return null;
    }

    public IStaticDataEncryptComponent getStaticDataEncryptComp() {
        return null;
    }

    public IOpenSDKComponent getOpenSDKComp() {
        return null;
    }
}
