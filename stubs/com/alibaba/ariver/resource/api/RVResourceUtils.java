// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: resource helpers.
package com.alibaba.ariver.resource.api;

public final class RVResourceUtils {
    private RVResourceUtils() {
    }

    /**
     * Compares dotted versions part by part as numbers (a non-number part compares as text);
     * a missing part counts as 0, null is lowest. Negative, zero or positive like compareTo.
     */
    public static int compareVersion(String v1, String v2) {
        if (v1 == null || v2 == null) {
            return v1 == null ? (v2 == null ? 0 : -1) : 1;
        }
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            String pa = i < a.length ? a[i].trim() : "0";
            String pb = i < b.length ? b[i].trim() : "0";
            int c;
            try {
                c = Long.compare(Long.parseLong(pa), Long.parseLong(pb));
            } catch (NumberFormatException e) {
                c = pa.compareTo(pb);
            }
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }
}
