// Stand-in for the gateway client (mtopsdk), which is not served: time helpers. With no gateway
// answer to correct against, the offset to the server clock is 0.
package mtopsdk.mtop.global;

public class SDKUtils {

    /** Offset of the server clock to the device clock, in seconds. */
    public static long getTimeOffset() {
        return 0L;
    }

    /** The device time corrected by the offset, in seconds. */
    public static long getCorrectionTime() {
        return System.currentTimeMillis() / 1000L + getTimeOffset();
    }
}
