package com.alibaba.triver;

public final class R {
    public static final class anim {
        public static int ariver_fragment_translate_in_left;
        public static int ariver_fragment_translate_in_left_default;
        public static int ariver_fragment_translate_in_right;
        public static int ariver_fragment_translate_in_right_default;
        public static int ariver_fragment_translate_out_left;
        public static int ariver_fragment_translate_out_right;
        public static int ariver_fragment_translate_out_right_default;
        public static int triver_anim_temp;
        public static int triver_enter_down_in;
        public static int triver_fade_out;
        public static int triver_pri_enter_scale;
        public static int triver_pri_enter_up_in;
        public static int triver_pri_exit_down_out;
        public static int triver_pri_exit_scale;

        static {
            ariver_fragment_translate_in_left = com.alibaba.alibctriver.R.anim.ariver_fragment_translate_in_left;
            ariver_fragment_translate_in_left_default = com.alibaba.alibctriver.R.anim.ariver_fragment_translate_in_left_default;
            ariver_fragment_translate_in_right = com.alibaba.alibctriver.R.anim.ariver_fragment_translate_in_right;
            ariver_fragment_translate_in_right_default = com.alibaba.alibctriver.R.anim.ariver_fragment_translate_in_right_default;
            ariver_fragment_translate_out_left = com.alibaba.alibctriver.R.anim.ariver_fragment_translate_out_left;
            ariver_fragment_translate_out_right = com.alibaba.alibctriver.R.anim.ariver_fragment_translate_out_right;
            ariver_fragment_translate_out_right_default = com.alibaba.alibctriver.R.anim.ariver_fragment_translate_out_right_default;
            triver_anim_temp = com.alibaba.alibctriver.R.anim.triver_anim_temp;
            triver_enter_down_in = com.alibaba.alibctriver.R.anim.triver_enter_down_in;
            triver_fade_out = com.alibaba.alibctriver.R.anim.triver_fade_out;
            triver_pri_enter_scale = com.alibaba.alibctriver.R.anim.triver_pri_enter_scale;
            triver_pri_enter_up_in = com.alibaba.alibctriver.R.anim.triver_pri_enter_up_in;
            triver_pri_exit_down_out = com.alibaba.alibctriver.R.anim.triver_pri_exit_down_out;
            triver_pri_exit_scale = com.alibaba.alibctriver.R.anim.triver_pri_exit_scale;
        }
    }

    public static final class drawable {
        public static int triver_tabbar_message_dot_bg;
        public static int triver_tabbar_message_more_bg;

        static {
            triver_tabbar_message_dot_bg = com.alibaba.alibctriver.R.drawable.triver_tabbar_message_dot_bg;
            triver_tabbar_message_more_bg = com.alibaba.alibctriver.R.drawable.triver_tabbar_message_more_bg;
        }
    }

    public static final class id {
        public static int previous_error_view;
        public static int share_element_img;
        public static int share_element_img_bg;
        public static int triver_loading_container;
        public static int triver_message_view;
        public static int triver_tab_image;
        public static int triver_tab_name;
        public static int triver_webview_id;
        public static int trv_fragment_container;
        public static int trv_tab_container;

        static {
            previous_error_view = com.alibaba.alibctriver.R.id.previous_error_view;
            share_element_img = com.alibaba.alibctriver.R.id.share_element_img;
            share_element_img_bg = com.alibaba.alibctriver.R.id.share_element_img_bg;
            triver_loading_container = com.alibaba.alibctriver.R.id.triver_loading_container;
            triver_message_view = com.alibaba.alibctriver.R.id.triver_message_view;
            triver_tab_image = com.alibaba.alibctriver.R.id.triver_tab_image;
            triver_tab_name = com.alibaba.alibctriver.R.id.triver_tab_name;
            triver_webview_id = com.alibaba.alibctriver.R.id.triver_webview_id;
            trv_fragment_container = com.alibaba.alibctriver.R.id.trv_fragment_container;
            trv_tab_container = com.alibaba.alibctriver.R.id.trv_tab_container;
        }
    }

    public static final class layout {
        public static int triver_activity_main;
        public static int triver_minidetail_layout;
        public static int triver_view_tabbar;

        static {
            triver_activity_main = com.alibaba.alibctriver.R.layout.triver_activity_main;
            triver_minidetail_layout = com.alibaba.alibctriver.R.layout.triver_minidetail_layout;
            triver_view_tabbar = com.alibaba.alibctriver.R.layout.triver_view_tabbar;
        }
    }

    public static final class string {
        public static int triver_bridge_bgcolor_setting_error;
        public static int triver_bridge_canpulldown_error;
        public static int triver_bridge_error_prefix;
        public static int triver_bridge_java_error;
        public static int triver_bridge_loading_page_bgcolor_setting_error;
        public static int triver_bridge_pull_refresh_error;
        public static int triver_bridge_pulldown_error;
        public static int triver_bridge_pulldown_no_support;
        public static int triver_bridge_setting_error;
        public static int triver_clear_cache;
        public static int triver_must_update_info;
        public static int triver_system_error;
        public static int triver_system_error_and_retry;
        public static int triver_update_tip;
        public static int triver_version_too_lower;
        public static int triver_wait_tip;
        public static int triver_wait_tip2;
        public static int triver_wait_title;

        static {
            triver_bridge_bgcolor_setting_error = com.alibaba.alibctriver.R.string.triver_bridge_bgcolor_setting_error;
            triver_bridge_canpulldown_error = com.alibaba.alibctriver.R.string.triver_bridge_canpulldown_error;
            triver_bridge_error_prefix = com.alibaba.alibctriver.R.string.triver_bridge_error_prefix;
            triver_bridge_java_error = com.alibaba.alibctriver.R.string.triver_bridge_java_error;
            triver_bridge_loading_page_bgcolor_setting_error = com.alibaba.alibctriver.R.string.triver_bridge_loading_page_bgcolor_setting_error;
            triver_bridge_pull_refresh_error = com.alibaba.alibctriver.R.string.triver_bridge_pull_refresh_error;
            triver_bridge_pulldown_error = com.alibaba.alibctriver.R.string.triver_bridge_pulldown_error;
            triver_bridge_pulldown_no_support = com.alibaba.alibctriver.R.string.triver_bridge_pulldown_no_support;
            triver_bridge_setting_error = com.alibaba.alibctriver.R.string.triver_bridge_setting_error;
            triver_clear_cache = com.alibaba.alibctriver.R.string.triver_clear_cache;
            triver_must_update_info = com.alibaba.alibctriver.R.string.triver_must_update_info;
            triver_system_error = com.alibaba.alibctriver.R.string.triver_system_error;
            triver_system_error_and_retry = com.alibaba.alibctriver.R.string.triver_system_error_and_retry;
            triver_update_tip = com.alibaba.alibctriver.R.string.triver_update_tip;
            triver_version_too_lower = com.alibaba.alibctriver.R.string.triver_version_too_lower;
            triver_wait_tip = com.alibaba.alibctriver.R.string.triver_wait_tip;
            triver_wait_tip2 = com.alibaba.alibctriver.R.string.triver_wait_tip2;
            triver_wait_title = com.alibaba.alibctriver.R.string.triver_wait_title;
        }
    }
}
