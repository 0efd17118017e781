package com.alibaba.triver.kit.api;

public final class R {
    public static final class string {
        public static int triver_ai_no_app_info;
        public static int triver_ai_rpc_error;
        public static int triver_ai_timeout;
        public static int triver_appinfo_bad_app_config;
        public static int triver_appinfo_empty_request_app;
        public static int triver_appinfo_invalid_app_url;
        public static int triver_appinfo_invalid_operation;
        public static int triver_appinfo_jsc_init_timeout;
        public static int triver_appinfo_launcher_common_error;
        public static int triver_appinfo_param_error;
        public static int triver_appx_check_fail;
        public static int triver_ctn_engine_init_fail;
        public static int triver_ctn_launch_no_url;
        public static int triver_pkg_plugin_req_error;
        public static int triver_pkg_plugin_unzip_error;
        public static int triver_pkg_req_error;
        public static int triver_pkg_req_timeout;
        public static int triver_pkg_unzip_error;
        public static int triver_system_error;

        static {
            triver_ai_no_app_info = com.alibaba.alibctriver.R.string.triver_ai_no_app_info;
            triver_ai_rpc_error = com.alibaba.alibctriver.R.string.triver_ai_rpc_error;
            triver_ai_timeout = com.alibaba.alibctriver.R.string.triver_ai_timeout;
            triver_appinfo_bad_app_config = com.alibaba.alibctriver.R.string.triver_appinfo_bad_app_config;
            triver_appinfo_empty_request_app = com.alibaba.alibctriver.R.string.triver_appinfo_empty_request_app;
            triver_appinfo_invalid_app_url = com.alibaba.alibctriver.R.string.triver_appinfo_invalid_app_url;
            triver_appinfo_invalid_operation = com.alibaba.alibctriver.R.string.triver_appinfo_invalid_operation;
            triver_appinfo_jsc_init_timeout = com.alibaba.alibctriver.R.string.triver_appinfo_jsc_init_timeout;
            triver_appinfo_launcher_common_error = com.alibaba.alibctriver.R.string.triver_appinfo_launcher_common_error;
            triver_appinfo_param_error = com.alibaba.alibctriver.R.string.triver_appinfo_param_error;
            triver_appx_check_fail = com.alibaba.alibctriver.R.string.triver_appx_check_fail;
            triver_ctn_engine_init_fail = com.alibaba.alibctriver.R.string.triver_ctn_engine_init_fail;
            triver_ctn_launch_no_url = com.alibaba.alibctriver.R.string.triver_ctn_launch_no_url;
            triver_pkg_plugin_req_error = com.alibaba.alibctriver.R.string.triver_pkg_plugin_req_error;
            triver_pkg_plugin_unzip_error = com.alibaba.alibctriver.R.string.triver_pkg_plugin_unzip_error;
            triver_pkg_req_error = com.alibaba.alibctriver.R.string.triver_pkg_req_error;
            triver_pkg_req_timeout = com.alibaba.alibctriver.R.string.triver_pkg_req_timeout;
            triver_pkg_unzip_error = com.alibaba.alibctriver.R.string.triver_pkg_unzip_error;
            triver_system_error = com.alibaba.alibctriver.R.string.triver_system_error;
        }
    }
}
