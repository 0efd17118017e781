package com.alibaba.triver.open.api;

import android.net.Uri;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Request bodies and response results of the mini-app network requests.
 */
public class NetworkUtils {

    /** The params as a form body, key=value pairs joined by "&", each part URL-encoded. */
    public static String toFormData(JSONObject params) {
        StringBuilder form = new StringBuilder();
        // Pairs follow the map's iteration order.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // "&" goes only between pairs, never first or last; empty params give "".
            if (form.length() > 0) {
                form.append('&');
            }
            // Uri.encode writes a space as %20, not "+": {"a b": null} gives "a%20b=".
            form.append(Uri.encode(entry.getKey())).append('=')
                    .append(Uri.encode(entry.getValue() == null ? "" : String.valueOf(entry.getValue())));
        }
        return form.toString();
    }

    /**
     * The result a mini-app gets for a response: its status, the request's headers and the body,
     * read whole (as text for {@link NetworkOptions.Type#text}).
     */
    public static Map<String, Object> parseResponse(int status, InputStream body, Map<String, String> headers,
                                                    NetworkOptions.Type type) throws IOException {
        Map<String, Object> result = new HashMap<>();
        result.put("status", status);
        // The headers are put in as given, not copied.
        result.put("headers", headers);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A null body gives "" as data.
        if (body != null) {
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream; with a 4096 byte buffer it does not return
            // 0, so the loop ends only there.
            for (int n; (n = body.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        // Decoded as UTF-8 whatever charset the headers name.
        result.put("data", out.toString("UTF-8"));
        return result;
    }
}
