/*
 * Prefetch context for an API call described by MtopTaskParams: API name and version, login and
 * session options, headers, timeouts and URL query filters.
 */
package com.alibaba.triver.open.prefetch.context;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;
import java.util.List;

public class MtopPrefetchContext extends PrefetchContext implements Serializable {
    public MtopTaskParams params;

    @Override
    public String toString() {
        // MtopTaskParams does not override toString, so a non-null params prints in Object's
        // class-name-and-hash form.
        return super.toString() + ", params=" + (params == null ? "{}" : params.toString());
    }

    public static class MtopTaskParams implements Serializable {
        public String api;
        public boolean needLogin;
        public String mpHost;
        public String ua;
        public String ext_headers;
        public String requestType = "GET";
        public String version;
        public String dataType = "originaljson";
        public JSONObject apiParams;
        public int secType = 0;
        /**
         * timeout and expire both start at 5000L, and secType starts at 0, until assigned.
         */
        public long timeout = 5000L;
        public long expire = 5000L;
        public String sessionOption = "AutoLoginAndManualLogin";
        public List<String> mtopIgnore;
        public List<String> queryBlackList;
    }
}
