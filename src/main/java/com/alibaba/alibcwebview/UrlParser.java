/*
 * Splits a URL into its fragment and a decoded, multi-valued query map, and buildQuery turns such
 * a map back into an encoded query string. The constructor parses immediately. AlibcH5Interceptor
 * reads and changes the package-private fields to rebuild the URL.
 */
package com.alibaba.alibcwebview;

import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.baichuan.trade.common.utils.AlibcLogger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class UrlParser {

    private static final String TAG = "a";

    String url;
    String fragment;
    /**
     * Insertion-ordered, so parameters keep their URL order and later additions go to the end;
     * never null after construction.
     */
    Map<String, List<String>> params;

    public UrlParser(String url) {
        this.params = new LinkedHashMap<String, List<String>>();
        this.url = url;
        parseUrl();
    }

    /**
     * Joins every value of every key as encoded key=value pairs separated by '&', in map order. A
     * null map gives null and an empty map gives an empty string. For {a=[1,2], b=[x y]} the
     * result is "a=1&a=2&b=x%20y".
     */
    static String buildQuery(Map<String, List<String>> params) {
        if (params == null) return null;

        StringBuilder builder = new StringBuilder(30);
        boolean hasPair = false;
        for (Map.Entry<String, List<String>> entry : params.entrySet()) {
            List<String> values = entry.getValue();
            for (int n = 0, size = values.size(); n < size; n++) {
                if (hasPair) builder.append("&");
                else hasPair = true;
                builder.append(Uri.encode(entry.getKey()));
                builder.append("=");
                builder.append(Uri.encode(values.get(n)));
            }
        }
        return builder.toString();
    }


    private void parseUrl() {
        try {
            int anchorIndex = url.indexOf("#");
            // A '#' as the last character leaves fragment null, the same as having no '#'.
            if (-1 == anchorIndex) {
                fragment = null;
            } else if (anchorIndex != url.length() - 1) {
                fragment = url.substring(anchorIndex + 1);
            }
            int splitIndex = url.indexOf("?");
            params.clear();
            // A query is read only when a '?' exists, isn't the last character and comes before
            // any '#'. For "p?a=1&b=&c&a=2#x" this gives a=[1,2] and fragment "x"; "b=" has an
            // empty value and "c" has no '=', so both are dropped.
            if (-1 != splitIndex && splitIndex != url.length() - 1 && (-1 == anchorIndex || splitIndex < anchorIndex)) {
                String queryString = anchorIndex == -1 ? url.substring(splitIndex + 1) : url.substring(splitIndex + 1, anchorIndex);
                String[] pairs = queryString.split("[\\&]");
                for (String pair : pairs) {
                    if (TextUtils.isEmpty(pair)) {
                        continue;
                    }
                    int index = pair.indexOf("=");
                    if (-1 == index || index == pair.length() - 1) {
                        continue;
                    }
                    String key = Uri.decode(pair.substring(0, index));
                    String value = Uri.decode(pair.substring(index + 1));
                    List<String> values = params.get(key);
                    if (values == null) {
                        values = new ArrayList<String>(2);
                        values.add(value);
                        params.put(key, values);
                    } else {
                        values.add(value);
                    }
                }
            }
        } catch (Exception e) {
            AlibcLogger.e(TAG, "parse url exception: " + e.getMessage());
        }
    }
}
