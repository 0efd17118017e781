// Stand-in for the gateway client (mtopsdk), which is not served: the settings of one client instance.
package mtopsdk.mtop.global;

import java.util.EnumMap;
import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;

public class MtopConfig {
    public String ttid;
    public String appKey;
    public EnvModeEnum envMode = EnvModeEnum.ONLINE;
    public final MtopDomain mtopDomain = new MtopDomain();

    /** The gateway domain per environment; none is configured until set. */
    public static class MtopDomain {
        private final Map<EnvModeEnum, String> domains = new EnumMap<>(EnvModeEnum.class);

        public String getDomain(EnvModeEnum env) {
            return domains.get(env);
        }

        public void updateDomain(EnvModeEnum env, String domain) {
            domains.put(env, domain);
        }
    }
}
