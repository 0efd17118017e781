/*
 * Prefetch context for an HTTP request: URL, method, charset, timeout, headers and API parameters.
 */
package com.alibaba.triver.open.prefetch.context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.Map;

public class HttpPrefetchContext extends PrefetchContext implements Serializable {
    public HttpParams params;

    @Override
    public String toString() {
        return super.toString() + ", params=" + (params == null ? "{}" : params.toString());
    }

    public static class HttpParams implements Serializable {
        public String url;
        /**
         * Starting values are GET, UTF-8 and a timeout of 3000, which hold until a caller assigns
         * others.
         */
        public String requestType = "GET";
        public String charset = "UTF-8";
        public int timeout = 3000;
        public Map<String, String> header;
        public JSONObject apiParams;

        @Override
        public String toString() {
            // Fields are joined with no separator between them. A null header or apiParams prints
            // as {}, and non-null ones are serialized with fastjson.
            return "url=" + url + "requestType=" + requestType + "charset=" + charset + "timeout=" + timeout +
                "header=" + (header == null ? "{}" : JSON.toJSONString(header)) + "apiParams=" +
                (apiParams == null ? "{}" : JSON.toJSONString(apiParams));
        }
    }
}
