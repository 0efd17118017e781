// Stand-in for the gateway client (mtopsdk), which is not served: the per-key state store.
package mtopsdk.xstate;

import java.util.HashMap;
import java.util.Map;

public class XState {
    private static final Map<String, Map<String, String>> STATE = new HashMap<>();

    public static synchronized void setValue(String key, String name, String value) {
        Map<String, String> values = STATE.get(key);
        if (values == null) {
            values = new HashMap<>();
            STATE.put(key, values);
        }
        values.put(name, value);
    }

    public static synchronized String getValue(String key, String name) {
        Map<String, String> values = STATE.get(key);
        return values == null ? null : values.get(name);
    }

    public static synchronized void removeKey(String key, String name) {
        Map<String, String> values = STATE.get(key);
        if (values != null) {
            values.remove(name);
        }
    }
}
