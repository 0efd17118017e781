// Stand-in for the gateway client (mtopsdk), which is not served: string helpers.
package mtopsdk.common.util;

public class StringUtils {

    /** Joins the parts with "$", a null part read as "". */
    public static String concatStr(String a, String b) {
        return (a == null ? "" : a) + "$" + (b == null ? "" : b);
    }

    public static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }
}
