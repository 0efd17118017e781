// Stand-in for the gateway client (mtopsdk), which is not served: the gateway environments and
// their index (0 online, 1 prepare, 2 test).
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE(0), PREPARE(1), TEST(2);

    private final int envMode;

    EnvModeEnum(int envMode) {
        this.envMode = envMode;
    }

    public int getEnvMode() {
        return envMode;
    }
}
