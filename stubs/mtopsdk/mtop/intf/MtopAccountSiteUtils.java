// Stand-in for the gateway client (mtopsdk), which is not served: maps an account site to its
// client instance id. Only the default site ("taobao") is known; any other answers null.
package mtopsdk.mtop.intf;

public class MtopAccountSiteUtils {

    public static String getInstanceId(String accountSite) {
        if ("taobao".equalsIgnoreCase(accountSite)) {
            return "INNER";
        }
        return null;
    }
}
