// Stand-in for the remote config client (com.taobao.orange), not served: no config server can be
// reached, so no group has configs.
package com.taobao.orange;

import java.util.Map;

public class OrangeConfig {
    private static final OrangeConfig INSTANCE = new OrangeConfig();

    public static OrangeConfig getInstance() {
        return INSTANCE;
    }

    /** The configs received for the group; none are, so null. */
    public Map<String, String> getConfigs(String group) {
        return null;
    }
}
