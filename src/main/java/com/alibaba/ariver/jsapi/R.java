package com.alibaba.ariver.jsapi;

public final class R {
    public static final class string {
        public static int ariver_jsapi_download_fail = com.alibaba.alibctriver.R.string.ariver_jsapi_download_fail;
        public static int ariver_jsapi_install_fail = com.alibaba.alibctriver.R.string.ariver_jsapi_install_fail;
    }
}
