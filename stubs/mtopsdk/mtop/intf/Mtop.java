// Stand-in for the gateway client (mtopsdk), which is not served: a named client instance. The
// gateway address comes from the system property "mtop.gateway" (e.g. http://127.0.0.1:8080);
// with none set every call answers a network error.
package mtopsdk.mtop.intf;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import mtopsdk.mtop.global.MtopConfig;

public class Mtop {
    private static final Map<String, Mtop> INSTANCES = new HashMap<>();

    private final String instanceId;
    private final MtopConfig mtopConfig = new MtopConfig();

    private Mtop(String instanceId) {
        this.instanceId = instanceId;
    }

    public static synchronized Mtop getMtopInstance(String instanceId) {
        Mtop mtop = INSTANCES.get(instanceId);
        if (mtop == null) {
            mtop = new Mtop(instanceId);
            INSTANCES.put(instanceId, mtop);
        }
        return mtop;
    }

    public static Mtop instance(String instanceId, Context context) {
        return getMtopInstance(instanceId);
    }

    public String getInstanceId() {
        return instanceId;
    }

    /** The app key is the security module's first one (system property "security.appkey"), as the client reads it at init. */
    public MtopConfig getMtopConfig() {
        mtopConfig.appKey = System.getProperty("security.appkey");
        return mtopConfig;
    }

    /** The user id of the given account ("DEFAULT": the signed-in user); nobody is signed in. */
    public String getMultiAccountUserId(String userInfo) {
        return null;
    }

    public String getGateway() {
        return System.getProperty("mtop.gateway");
    }
}
