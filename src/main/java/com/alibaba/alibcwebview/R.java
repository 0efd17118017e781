package com.alibaba.alibcwebview;

public final class R {

    private R(){

    }
    public static final class id {
        public static final int com_taobao_nb_sdk_web_view_title_bar = 0x7f0800ab;

        public static final int com_taobao_nb_sdk_web_view_title_bar_back_button = 0x7f0800ac;

        public static final int com_taobao_nb_sdk_web_view_title_bar_close_button = 0x7f0800ad;

        public static final int com_taobao_nb_sdk_web_view_title_bar_title = 0x7f0800ae;

        public static final int com_taobao_tae_sdk_web_view_title_bar = 0x7f0800af;

        public static final int com_taobao_biz_ultimate_webview_click = 0x7f0800aa;

        private id() {
        }
    }

    public static final class layout {
        public static final int com_taobao_bc_webview_activity = 0x7f0b0029;

        public static final int com_taobao_nb_sdk_web_view_title_bar = 0x7f0b002a;

        private layout() {
        }
    }


    public static final class color {
        public static final int bc_webview_title_bg = 0x7f05002f;

        private color() {
        }
    }


    public static final class string {
        public static final int init_success = 0x7f0f00e6;

        private string() {
        }
    }


    public static final class drawable {
        public static final int com_alibaba_bc_auth_cancle_btn = 0x7f070072;

        public static final int com_alibaba_bc_auth_ll_bg = 0x7f070073;

        public static final int com_alibaba_bc_auth_success_btn = 0x7f070074;

        public static final int com_alibc_trade_auth_close = 0x7f070075;

        public static final int com_taobao_nb_sdk_web_view_title_bar_back = 0x7f070076;

        public static final int com_taobao_nb_sdk_web_view_title_bar_close = 0x7f070077;

        private drawable() {
        }
    }

}
