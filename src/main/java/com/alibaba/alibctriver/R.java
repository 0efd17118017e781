package com.alibaba.alibctriver;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int ariver_fragment_translate_in_left = 0x7f01000c;
        public static final int ariver_fragment_translate_in_left_default = 0x7f01000d;
        public static final int ariver_fragment_translate_in_right = 0x7f01000e;
        public static final int ariver_fragment_translate_in_right_default = 0x7f01000f;
        public static final int ariver_fragment_translate_out_left = 0x7f010010;
        public static final int ariver_fragment_translate_out_left_default = 0x7f010011;
        public static final int ariver_fragment_translate_out_right = 0x7f010012;
        public static final int ariver_fragment_translate_out_right_default = 0x7f010013;
        public static final int tr_cp_push_bottom_in = 0x7f01002e;
        public static final int tr_cp_push_bottom_out = 0x7f01002f;
        public static final int triver_anim_temp = 0x7f010030;
        public static final int triver_auth_dialog_enter = 0x7f010031;
        public static final int triver_auth_dialog_exit = 0x7f010032;
        public static final int triver_enter_down_in = 0x7f010033;
        public static final int triver_fade_in = 0x7f010034;
        public static final int triver_fade_out = 0x7f010035;
        public static final int triver_pri_enter_scale = 0x7f010036;
        public static final int triver_pri_enter_up_in = 0x7f010037;
        public static final int triver_pri_exit_down_out = 0x7f010038;
        public static final int triver_pri_exit_scale = 0x7f010039;

        private anim() {
        }
    }

    public static final class attr {
        public static final int barWeight = 0x7f030053;
        public static final int centreColor = 0x7f030090;
        public static final int connectingLineColor = 0x7f0300f9;
        public static final int connectingLineWeight = 0x7f0300fa;
        public static final int dotColor = 0x7f030146;
        public static final int editBarColor = 0x7f03015c;
        public static final int progress_dot_margin = 0x7f030303;
        public static final int progress_dot_size = 0x7f030304;
        public static final int ringColor = 0x7f030318;
        public static final int ringProgressColor = 0x7f030319;
        public static final int ringWidth = 0x7f03031a;
        public static final int tabIndicatorScrollable = 0x7f030388;
        public static final int thumbColorNormal = 0x7f0303d5;
        public static final int thumbColorPressed = 0x7f0303d6;
        public static final int thumbImageNormal = 0x7f0303d8;
        public static final int thumbImagePressed = 0x7f0303d9;
        public static final int thumbRadius = 0x7f0303da;
        public static final int tickCount = 0x7f0303e3;
        public static final int tickHeight = 0x7f0303e4;
        public static final int trcpCancelTextColor = 0x7f030414;
        public static final int trcpCancelTextSize = 0x7f030415;
        public static final int trcpClearTextIcon = 0x7f030416;
        public static final int trcpEmptyIcon = 0x7f030417;
        public static final int trcpEmptyIconHeight = 0x7f030418;
        public static final int trcpEmptyIconWidth = 0x7f030419;
        public static final int trcpEmptyText = 0x7f03041a;
        public static final int trcpEmptyTextColor = 0x7f03041b;
        public static final int trcpEmptyTextSize = 0x7f03041c;
        public static final int trcpGridItemBackground = 0x7f03041d;
        public static final int trcpGridItemSpace = 0x7f03041e;
        public static final int trcpIndexBarNormalTextColor = 0x7f03041f;
        public static final int trcpIndexBarSelectedTextColor = 0x7f030420;
        public static final int trcpIndexBarTextSize = 0x7f030421;
        public static final int trcpListItemHeight = 0x7f030422;
        public static final int trcpListItemTextColor = 0x7f030423;
        public static final int trcpListItemTextSize = 0x7f030424;
        public static final int trcpOverlayBackground = 0x7f030425;
        public static final int trcpOverlayHeight = 0x7f030426;
        public static final int trcpOverlayTextColor = 0x7f030427;
        public static final int trcpOverlayTextSize = 0x7f030428;
        public static final int trcpOverlayWidth = 0x7f030429;
        public static final int trcpSearchCursorDrawable = 0x7f03042a;
        public static final int trcpSearchHintText = 0x7f03042b;
        public static final int trcpSearchHintTextColor = 0x7f03042c;
        public static final int trcpSearchTextColor = 0x7f03042d;
        public static final int trcpSearchTextSize = 0x7f03042e;
        public static final int trcpSectionBackground = 0x7f03042f;
        public static final int trcpSectionHeight = 0x7f030430;
        public static final int trcpSectionTextColor = 0x7f030431;
        public static final int trcpSectionTextSize = 0x7f030432;

        private attr() {
        }
    }

    public static final class color {
        public static final int mini_app_color = 0x7f050248;
        public static final int mini_app_red_color = 0x7f050249;
        public static final int mini_app_white_color = 0x7f05024a;
        public static final int tr_cp_color_gray = 0x7f0502a4;
        public static final int tr_cp_color_gray_dark = 0x7f0502a5;
        public static final int tr_cp_color_gray_deep = 0x7f0502a6;
        public static final int tr_cp_color_gray_light = 0x7f0502a7;
        public static final int tr_cp_color_grid_item_bg = 0x7f0502a8;
        public static final int tr_cp_color_section_bg = 0x7f0502a9;
        public static final int triver_errorButtonBackgroud = 0x7f0502aa;
        public static final int triver_errorButtonColor = 0x7f0502ab;
        public static final int triver_errorIconColor = 0x7f0502ac;
        public static final int triver_errorSubTitleColor = 0x7f0502ad;
        public static final int triver_errorTitleColor = 0x7f0502ae;
        public static final int triver_progressBackground = 0x7f0502af;
        public static final int triver_progressTextColor = 0x7f0502b0;
        public static final int triver_ringColor = 0x7f0502b1;
        public static final int windmill_A_orange = 0x7f0502f9;

        private color() {
        }
    }

    public static final class dimen {
        public static final int ariver_tabbar_height = 0x7f06005b;
        public static final int ariver_tabbar_tab_icon = 0x7f06005c;
        public static final int ariver_tabbar_tab_large_icon = 0x7f06005d;
        public static final int ariver_title_height = 0x7f06005e;
        public static final int jz_start_button_w_h_fullscreen = 0x7f0600ad;
        public static final int jz_start_button_w_h_normal = 0x7f0600ae;
        public static final int tr_cp_cancel_text_size = 0x7f06025d;
        public static final int tr_cp_default_padding = 0x7f06025e;
        public static final int tr_cp_empty_icon_height = 0x7f06025f;
        public static final int tr_cp_empty_icon_width = 0x7f060260;
        public static final int tr_cp_empty_text_size = 0x7f060261;
        public static final int tr_cp_grid_item_padding = 0x7f060262;
        public static final int tr_cp_grid_item_space = 0x7f060263;
        public static final int tr_cp_index_bar_text_size = 0x7f060264;
        public static final int tr_cp_index_bar_width = 0x7f060265;
        public static final int tr_cp_list_item_height = 0x7f060266;
        public static final int tr_cp_list_item_text_size = 0x7f060267;
        public static final int tr_cp_overlay_height = 0x7f060268;
        public static final int tr_cp_overlay_text_size = 0x7f060269;
        public static final int tr_cp_overlay_width = 0x7f06026a;
        public static final int tr_cp_search_text_size = 0x7f06026b;
        public static final int tr_cp_section_height = 0x7f06026c;
        public static final int tr_cp_section_text_size = 0x7f06026d;
        public static final int triver_action_bar_height = 0x7f06026e;
        public static final int triver_errorButtonHeight = 0x7f06026f;
        public static final int triver_errorButtonMargin = 0x7f060270;
        public static final int triver_errorButtonRadius = 0x7f060271;
        public static final int triver_errorButtonStroke = 0x7f060272;
        public static final int triver_errorButtonTextSize = 0x7f060273;
        public static final int triver_errorButtonWidth = 0x7f060274;
        public static final int triver_errorIconFontSize = 0x7f060275;
        public static final int triver_errorIconMarginBottom = 0x7f060276;
        public static final int triver_errorIconMarginTop = 0x7f060277;
        public static final int triver_errorIconSize = 0x7f060278;
        public static final int triver_errorSubTitleHeight = 0x7f060279;
        public static final int triver_errorSubTitleSzie = 0x7f06027a;
        public static final int triver_errorTextMarginBottom = 0x7f06027b;
        public static final int triver_errorTitleHeight = 0x7f06027c;
        public static final int triver_errorTitleSize = 0x7f06027d;
        public static final int triver_progressBarMarginBottom = 0x7f06027e;
        public static final int triver_progressBarMarginTop = 0x7f06027f;
        public static final int triver_progressTextSize = 0x7f060280;
        public static final int triver_ringSize = 0x7f060281;
        public static final int triver_ringWidth = 0x7f060282;
        public static final int triver_tabbar_height = 0x7f060283;
        public static final int triver_title_height = 0x7f060284;
        public static final int triver_title_nav_button_text = 0x7f060285;
        public static final int triver_title_nav_menu_font = 0x7f060286;
        public static final int triver_title_nav_menu_icon = 0x7f060287;
        public static final int triver_title_nav_subtitle_text = 0x7f060288;
        public static final int triver_title_nav_title_text = 0x7f060289;
        public static final int triver_toastPadding = 0x7f06028a;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int ariver_tabbar_badge = 0x7f070059;
        public static final int ariver_tabbar_default_img = 0x7f07005a;
        public static final int jz_bottom_bg = 0x7f0700fe;
        public static final int jz_bottom_progress = 0x7f0700ff;
        public static final int jz_bottom_seek_progress = 0x7f070100;
        public static final int jz_bottom_seek_thumb = 0x7f070101;
        public static final int jz_clarity_popwindow_bg = 0x7f070102;
        public static final int jz_click_back_selector = 0x7f070103;
        public static final int jz_click_back_tiny_selector = 0x7f070104;
        public static final int jz_click_pause_selector = 0x7f070105;
        public static final int jz_click_play_selector = 0x7f070106;
        public static final int jz_click_replay_selector = 0x7f070107;
        public static final int jz_dialog_progress = 0x7f070108;
        public static final int jz_dialog_progress_bg = 0x7f070109;
        public static final int jz_loading = 0x7f07010a;
        public static final int jz_seek_thumb_normal = 0x7f07010b;
        public static final int jz_seek_thumb_pressed = 0x7f07010c;
        public static final int jz_title_bg = 0x7f07010d;
        public static final int retry_bg = 0x7f070143;
        public static final int seekbar = 0x7f070145;
        public static final int seekbar_thumb = 0x7f070146;
        public static final int share_selector = 0x7f070147;
        public static final int tr_cp_grid_item_bg = 0x7f070157;
        public static final int tr_cp_overlay_bg = 0x7f070158;
        public static final int triver_applogo = 0x7f070159;
        public static final int triver_auth_cancel_bg = 0x7f07015a;
        public static final int triver_auth_close = 0x7f07015b;
        public static final int triver_auth_desc = 0x7f07015c;
        public static final int triver_auth_desc_hint = 0x7f07015d;
        public static final int triver_auth_dialog_bg = 0x7f07015e;
        public static final int triver_auth_dialog_bg_new = 0x7f07015f;
        public static final int triver_auth_dialog_close_icon = 0x7f070160;
        public static final int triver_auth_grant_bg = 0x7f070161;
        public static final int triver_auth_grant_bg_disable = 0x7f070162;
        public static final int triver_authorize_set_off = 0x7f070163;
        public static final int triver_authorize_set_on = 0x7f070164;
        public static final int triver_button_error = 0x7f070165;
        public static final int triver_common_button_bg = 0x7f070166;
        public static final int triver_common_content_bg = 0x7f070167;
        public static final int triver_common_loading_bg = 0x7f070168;
        public static final int triver_error_logo = 0x7f070169;
        public static final int triver_favor_tip_close = 0x7f07016a;
        public static final int triver_loading_close = 0x7f07016b;
        public static final int triver_menu_dark = 0x7f07016c;
        public static final int triver_miniapp_bar_return_dark = 0x7f07016d;
        public static final int triver_miniapp_bar_return_light = 0x7f07016e;
        public static final int triver_miniapp_pri_titlebar_bg_dark = 0x7f07016f;
        public static final int triver_miniapp_pri_titlebar_bg_light = 0x7f070170;
        public static final int triver_open_wopc_auth_default = 0x7f070171;
        public static final int triver_pri_menu_about = 0x7f070172;
        public static final int triver_progress_view_bg = 0x7f070173;
        public static final int triver_progress_view_bg_white = 0x7f070174;
        public static final int triver_progressbar = 0x7f070175;
        public static final int triver_pub_back = 0x7f070176;
        public static final int triver_refresh_arrow = 0x7f070177;
        public static final int triver_refresh_arrow_gray = 0x7f070178;
        public static final int triver_round_border_back = 0x7f070179;
        public static final int triver_round_border_back_dark = 0x7f07017a;
        public static final int triver_shape_waitview = 0x7f07017b;
        public static final int triver_shop_menu_close_bnt_background = 0x7f07017c;
        public static final int triver_shop_radius_24 = 0x7f07017d;
        public static final int triver_subscribe_auth_check = 0x7f07017e;
        public static final int triver_subscribe_auth_uncheck = 0x7f07017f;
        public static final int triver_tabbar_message_dot_bg = 0x7f070180;
        public static final int triver_tabbar_message_more_bg = 0x7f070181;
        public static final int triver_tools_refresh_header_loading_black1 = 0x7f070182;
        public static final int triver_tools_refresh_header_loading_black2 = 0x7f070183;
        public static final int triver_tools_refresh_header_loading_white1 = 0x7f070184;
        public static final int triver_tools_refresh_header_loading_white2 = 0x7f070185;
        public static final int trv_menu_bnt_background = 0x7f070188;
        public static final int trv_mini_close = 0x7f070189;
        public static final int view_tb_option_select_bg = 0x7f07021d;
        public static final int view_tb_option_select_button = 0x7f07021e;
        public static final int view_tb_option_select_title_bg = 0x7f07021f;
        public static final int windmill_imagesave_btn = 0x7f070220;

        private drawable() {
        }
    }

    public static final class id {
        public static final int appLogo = 0x7f080062;
        public static final int appName = 0x7f080063;
        public static final int app_error_view = 0x7f080064;
        public static final int app_loading_view = 0x7f080065;
        public static final int ariver_tabbar_item_badge = 0x7f08006b;
        public static final int ariver_tabbar_item_dot_view = 0x7f08006c;
        public static final int ariver_tabbar_item_text = 0x7f08006d;
        public static final int bottom_divider = 0x7f08007f;
        public static final int bottom_line = 0x7f080080;
        public static final int btnCancel = 0x7f080087;
        public static final int btnSure = 0x7f080088;
        public static final int center_panel = 0x7f080098;
        public static final int cp_cancel = 0x7f0800bc;
        public static final int cp_city_recyclerview = 0x7f0800bd;
        public static final int cp_clear_all = 0x7f0800be;
        public static final int cp_empty_view = 0x7f0800bf;
        public static final int cp_gird_item_name = 0x7f0800c0;
        public static final int cp_grid_item_layout = 0x7f0800c1;
        public static final int cp_hot_list = 0x7f0800c2;
        public static final int cp_list_item_location = 0x7f0800c3;
        public static final int cp_list_item_location_layout = 0x7f0800c4;
        public static final int cp_list_item_name = 0x7f0800c5;
        public static final int cp_no_result_icon = 0x7f0800c6;
        public static final int cp_no_result_text = 0x7f0800c7;
        public static final int cp_overlay = 0x7f0800c8;
        public static final int cp_search_box = 0x7f0800c9;
        public static final int cp_search_view = 0x7f0800ca;
        public static final int cp_side_index_bar = 0x7f0800cb;
        public static final int etAppId = 0x7f08012c;
        public static final int etDeployVersion = 0x7f08012d;
        public static final int etDevelopVersion = 0x7f08012e;
        public static final int etIPAddress = 0x7f08012f;
        public static final int grant_layout = 0x7f08014b;
        public static final int item_icon = 0x7f080172;
        public static final int jz_fullscreen_id = 0x7f08017b;
        public static final int jz_tiny_id = 0x7f08017c;
        public static final int jz_video2 = 0x7f08017d;
        public static final int layout_container = 0x7f080180;
        public static final int left_panel = 0x7f080183;
        public static final int llAppId = 0x7f08018b;
        public static final int llButton = 0x7f08018c;
        public static final int llDeployVersion = 0x7f08018d;
        public static final int llDevelopVersion = 0x7f08018e;
        public static final int llIPAddress = 0x7f08018f;
        public static final int loading = 0x7f080196;
        public static final int menu_close = 0x7f0801b3;
        public static final int menu_content_div = 0x7f0801b4;
        public static final int menu_line = 0x7f0801b5;
        public static final int menu_text = 0x7f0801b6;
        public static final int multilSelectData = 0x7f0801d9;
        public static final int multilSelectTextContent = 0x7f0801da;
        public static final int multilSelectTextContent_data = 0x7f0801db;
        public static final int multilSelectTextContent_item_data = 0x7f0801dc;
        public static final int multilSelectTitle = 0x7f0801dd;
        public static final int open_auth_app_icon = 0x7f0801ef;
        public static final int open_auth_btn_cancel = 0x7f0801f0;
        public static final int open_auth_btn_grant = 0x7f0801f1;
        public static final int open_auth_desc = 0x7f0801f2;
        public static final int open_auth_desc_cancel_btn = 0x7f0801f3;
        public static final int open_auth_desc_layout = 0x7f0801f4;
        public static final int open_auth_grant_simple_title = 0x7f0801f5;
        public static final int open_auth_grant_title = 0x7f0801f6;
        public static final int open_auth_keep = 0x7f0801f7;
        public static final int open_auth_pop_desc_header = 0x7f0801f8;
        public static final int open_auth_pop_sep = 0x7f0801f9;
        public static final int open_auth_see_more_btn = 0x7f0801fa;
        public static final int open_auth_text = 0x7f0801fb;
        public static final int open_auth_title = 0x7f0801fc;
        public static final int open_auth_title_line = 0x7f0801fd;
        public static final int open_auth_webview = 0x7f0801fe;
        public static final int picker_cancel = 0x7f08020d;
        public static final int picker_confirm = 0x7f08020e;
        public static final int picker_container = 0x7f08020f;
        public static final int picker_title = 0x7f080210;
        public static final int previous_error_view = 0x7f080215;
        public static final int progressView = 0x7f080217;
        public static final int progress_dot1 = 0x7f08021a;
        public static final int progress_dot2 = 0x7f08021b;
        public static final int progress_dot3 = 0x7f08021c;
        public static final int protocol_list_layout = 0x7f08021e;
        public static final int rate_back = 0x7f080230;
        public static final int rate_image_bg = 0x7f080231;
        public static final int rate_image_preview = 0x7f080232;
        public static final int rate_indicator_textView = 0x7f080233;
        public static final int rate_loading_progress = 0x7f080234;
        public static final int rate_pic_page_header = 0x7f080235;
        public static final int rate_pic_pager_inner = 0x7f080236;
        public static final int rate_video_layout = 0x7f080237;
        public static final int right_panel = 0x7f080245;
        public static final int setting_content = 0x7f080265;
        public static final int setting_desc = 0x7f080266;
        public static final int share_element_bone = 0x7f080280;
        public static final int share_element_img = 0x7f080281;
        public static final int share_element_img_bg = 0x7f080282;
        public static final int svContent = 0x7f0802a5;
        public static final int sv_content = 0x7f0802a6;
        public static final int tips = 0x7f0802d5;
        public static final int title_bar = 0x7f0802d9;
        public static final int titleBarBottom = 0x7f0802d7;
        public static final int titlebar = 0x7f0802db;
        public static final int top_divider = 0x7f0802e3;
        public static final int top_line = 0x7f0802e4;
        public static final int tvAppId = 0x7f08042b;
        public static final int tvContent = 0x7f08042c;
        public static final int tvDeployVersion = 0x7f08042d;
        public static final int tvDevelopVersion = 0x7f08042e;
        public static final int tvIPAddress = 0x7f08042f;
        public static final int tvTitle = 0x7f080431;
        public static final int tv_content = 0x7f080439;
        public static final int triver_icon = 0x7f0802f0;
        public static final int triver_line = 0x7f0802f1;
        public static final int triver_loading_container = 0x7f0802f2;
        public static final int triver_message_view = 0x7f0802f3;
        public static final int triver_progress = 0x7f0802f4;
        public static final int triver_progressText = 0x7f0802f5;
        public static final int triver_scope_name = 0x7f0802f6;
        public static final int triver_setting_content = 0x7f0802f7;
        public static final int triver_setting_title = 0x7f0802f8;
        public static final int triver_subscribe_name = 0x7f0802f9;
        public static final int triver_switch_view = 0x7f0802fa;
        public static final int triver_tab_image = 0x7f0802fb;
        public static final int triver_tab_name = 0x7f0802fc;
        public static final int triver_tb_option_select_button = 0x7f0802fd;
        public static final int triver_tb_option_select_close_button = 0x7f0802fe;
        public static final int triver_tb_option_select_list_container = 0x7f0802ff;
        public static final int triver_tb_option_select_list_container_1 = 0x7f080300;
        public static final int triver_tb_option_select_list_container_2 = 0x7f080301;
        public static final int triver_tb_option_select_title = 0x7f080302;
        public static final int triver_tb_option_select_title_container = 0x7f080303;
        public static final int triver_temp_view = 0x7f080304;
        public static final int triver_tip = 0x7f080305;
        public static final int triver_title_bar_view = 0x7f080306;
        public static final int triver_title_bar_view_container = 0x7f080307;
        public static final int triver_top_split = 0x7f080308;
        public static final int triver_webview_id = 0x7f080309;
        public static final int trv_back = 0x7f08030a;
        public static final int trv_back_tiny = 0x7f08030b;
        public static final int trv_battery_time_layout = 0x7f08030c;
        public static final int trv_bottom_play_button = 0x7f08030d;
        public static final int trv_bottom_progress = 0x7f08030e;
        public static final int trv_bottom_progressbar = 0x7f08030f;
        public static final int trv_bottom_seek_progress = 0x7f080310;
        public static final int trv_brightness_progressbar = 0x7f080311;
        public static final int trv_bt_cut_video = 0x7f080312;
        public static final int trv_button2 = 0x7f080313;
        public static final int trv_clarity = 0x7f080314;
        public static final int trv_current = 0x7f080316;
        public static final int trv_duration_image_tip = 0x7f080317;
        public static final int trv_duration_progressbar = 0x7f080318;
        public static final int trv_expand_list = 0x7f080319;
        public static final int trv_ffwd = 0x7f08031a;
        public static final int trv_menu_close = 0x7f080325;
        public static final int trv_no_setting_desc = 0x7f080326;
        public static final int trv_fragment_container = 0x7f08031b;
        public static final int trv_fram = 0x7f08031c;
        public static final int trv_fullscreen = 0x7f08031d;
        public static final int trv_gridview = 0x7f08031e;
        public static final int trv_img = 0x7f08031f;
        public static final int trv_iv_mute = 0x7f080320;
        public static final int trv_layout_bottom = 0x7f080321;
        public static final int trv_layout_top = 0x7f080322;
        public static final int trv_loading = 0x7f080323;
        public static final int trv_mediaController_progress = 0x7f080324;
        public static final int trv_pause = 0x7f080327;
        public static final int trv_progress = 0x7f080328;
        public static final int trv_rangeBar = 0x7f080329;
        public static final int trv_record_control = 0x7f08032a;
        public static final int trv_record_pause = 0x7f08032b;
        public static final int trv_record_surfaceView = 0x7f08032c;
        public static final int trv_record_time = 0x7f08032d;
        public static final int trv_recyclerview = 0x7f08032e;
        public static final int trv_replay_text = 0x7f08032f;
        public static final int trv_retry_btn = 0x7f080330;
        public static final int trv_retry_layout = 0x7f080331;
        public static final int trv_rew = 0x7f080332;
        public static final int trv_save_image = 0x7f080334;
        public static final int trv_save_image_all = 0x7f080335;
        public static final int trv_share = 0x7f080336;
        public static final int trv_start = 0x7f080337;
        public static final int trv_start_layout = 0x7f080338;
        public static final int trv_surface_container = 0x7f080339;
        public static final int trv_tab_container = 0x7f08033a;
        public static final int trv_text = 0x7f08033b;
        public static final int trv_thumb = 0x7f08033c;
        public static final int trv_time = 0x7f08033d;
        public static final int trv_time_current = 0x7f08033e;
        public static final int trv_title = 0x7f08033f;
        public static final int trv_tiv_close = 0x7f080340;
        public static final int trv_total = 0x7f080341;
        public static final int trv_tv_brightness = 0x7f080342;
        public static final int trv_tv_current = 0x7f080343;
        public static final int trv_tv_duration = 0x7f080344;
        public static final int trv_tv_volume = 0x7f080345;
        public static final int trv_uVideoView = 0x7f080346;
        public static final int trv_video_current_time = 0x7f080348;
        public static final int trv_video_item = 0x7f080349;
        public static final int trv_video_quality_wrapper_area = 0x7f08034a;
        public static final int trv_volume_image_tip = 0x7f08034b;
        public static final int trv_volume_progressbar = 0x7f08034c;
        public static final int wml_auth_left = 0x7f080461;
        public static final int wml_circularProgress = 0x7f080462;
        public static final int wml_error_button = 0x7f080464;
        public static final int wml_errorButtonPos = 0x7f080463;
        public static final int wml_error_icon = 0x7f080465;
        public static final int wml_error_subTitle = 0x7f080466;
        public static final int wml_error_title = 0x7f080467;
        public static final int wml_mapping_code = 0x7f080468;

        private id() {
        }
    }

    public static final class layout {
        public static final int ariver_tabbar_item = 0x7f0b0024;
        public static final int my_scroll_picker_item_layout = 0x7f0b0095;
        public static final int tr_cp_dialog_city_picker = 0x7f0b00c7;
        public static final int tr_cp_empty_view = 0x7f0b00c8;
        public static final int tr_cp_grid_item_layout = 0x7f0b00c9;
        public static final int tr_cp_list_item_default_layout = 0x7f0b00ca;
        public static final int tr_cp_list_item_hot_layout = 0x7f0b00cb;
        public static final int tr_cp_list_item_location_layout = 0x7f0b00cc;
        public static final int tr_cp_search_view = 0x7f0b00cd;
        public static final int triver_activity_debug_hot_change = 0x7f0b00ce;
        public static final int triver_activity_edit_video = 0x7f0b00cf;
        public static final int triver_activity_main = 0x7f0b00d0;
        public static final int triver_activity_main_mini_app = 0x7f0b00d1;
        public static final int triver_activity_select_video = 0x7f0b00d2;
        public static final int triver_activity_video = 0x7f0b00d3;
        public static final int triver_auth_desc_text = 0x7f0b00d4;
        public static final int triver_auth_desc_text_new = 0x7f0b00d5;
        public static final int triver_auth_pop_window = 0x7f0b00d6;
        public static final int triver_circular_progress = 0x7f0b00d7;
        public static final int triver_dialog_auth = 0x7f0b00d8;
        public static final int triver_dialog_auth_new = 0x7f0b00d9;
        public static final int triver_error = 0x7f0b00da;
        public static final int triver_gridview_item = 0x7f0b00db;
        public static final int triver_item_per_image = 0x7f0b00dc;
        public static final int triver_jz_dialog_brightness = 0x7f0b00dd;
        public static final int triver_jz_dialog_progress = 0x7f0b00de;
        public static final int triver_jz_dialog_volume = 0x7f0b00df;
        public static final int triver_jz_layout_clarity = 0x7f0b00e0;
        public static final int triver_jz_layout_clarity_item = 0x7f0b00e1;
        public static final int triver_jz_layout_standard = 0x7f0b00e2;
        public static final int triver_jz_layout_standard_mp3 = 0x7f0b00e3;
        public static final int triver_layout_standard_fresco = 0x7f0b00e4;
        public static final int triver_layout_standard_with_share_button = 0x7f0b00e5;
        public static final int triver_loading_view = 0x7f0b00e6;
        public static final int triver_minidetail_layout = 0x7f0b00e7;
        public static final int triver_navigationbar = 0x7f0b00e8;
        public static final int triver_navigatorbar_bottom = 0x7f0b00e9;
        public static final int triver_now_media_controller = 0x7f0b00ea;
        public static final int triver_open_refresh_header = 0x7f0b00eb;
        public static final int triver_page_menu = 0x7f0b00ec;
        public static final int triver_page_menu_item = 0x7f0b00ed;
        public static final int triver_tools_refresh_header = 0x7f0b00ee;
        public static final int triver_view_authorize_item = 0x7f0b00ef;
        public static final int triver_view_authorize_item_new = 0x7f0b00f0;
        public static final int triver_view_authorize_setting = 0x7f0b00f1;
        public static final int triver_view_authorize_setting_new = 0x7f0b00f2;
        public static final int triver_view_progress_dot = 0x7f0b00f3;
        public static final int triver_view_subscribe_item = 0x7f0b00f4;
        public static final int triver_view_tabbar = 0x7f0b00f5;
        public static final int view_multilevelselect_picker = 0x7f0b0149;
        public static final int view_multilevelselect_picker_content_text = 0x7f0b014a;
        public static final int view_multilevelselect_picker_recycleview_item = 0x7f0b014b;
        public static final int view_picker_layout = 0x7f0b014c;
        public static final int view_tb_option_select_dialog = 0x7f0b014d;
        public static final int view_tb_option_select_item = 0x7f0b014e;
        public static final int windmill_basic_pager_layout = 0x7f0b014f;
        public static final int windmill_basic_preview_image_layout = 0x7f0b0150;
        public static final int windmill_basic_preview_pager_layout = 0x7f0b0151;
        public static final int windmill_header_view = 0x7f0b0152;
        public static final int windmill_image_save_dialog = 0x7f0b0153;

        private layout() {
        }
    }

    public static final class mipmap {
        public static final int control_pause = 0x7f0c0000;
        public static final int control_play = 0x7f0c0001;
        public static final int handle_left = 0x7f0c0002;
        public static final int jz_add_volume = 0x7f0c0004;
        public static final int jz_back_normal = 0x7f0c0005;
        public static final int jz_back_pressed = 0x7f0c0006;
        public static final int jz_back_tiny_normal = 0x7f0c0007;
        public static final int jz_back_tiny_pressed = 0x7f0c0008;
        public static final int jz_backward_icon = 0x7f0c0009;
        public static final int jz_brightness_video = 0x7f0c000a;
        public static final int jz_close_volume = 0x7f0c000b;
        public static final int jz_enlarge = 0x7f0c000c;
        public static final int jz_forward_icon = 0x7f0c000d;
        public static final int jz_loading_bg = 0x7f0c000e;
        public static final int jz_pause_normal = 0x7f0c000f;
        public static final int jz_play_normal = 0x7f0c0010;
        public static final int jz_restart_normal = 0x7f0c0011;
        public static final int jz_restart_pressed = 0x7f0c0012;
        public static final int jz_shrink = 0x7f0c0013;
        public static final int mini_video_close = 0x7f0c0014;
        public static final int recordvideo_start = 0x7f0c0015;
        public static final int recordvideo_stop = 0x7f0c0016;
        public static final int seek_bkg = 0x7f0c0017;
        public static final int seekbar_thumb_normal = 0x7f0c0018;
        public static final int seekbar_thumb_pressed = 0x7f0c0019;
        public static final int share_normal = 0x7f0c001a;
        public static final int share_pressed = 0x7f0c001b;
        public static final int tb_picker_close_button_2x = 0x7f0c001c;
        public static final int tr_cp_icon_clear_all = 0x7f0c001d;
        public static final int tr_cp_icon_empty = 0x7f0c001e;

        private mipmap() {
        }
    }

    public static final class raw {
        public static final int component = 0x7f0e0000;
        public static final int workerjs_v8 = 0x7f0e0002;
        public static final int workerjs_worker = 0x7f0e0003;

        private raw() {
        }
    }

    public static final class string {
        public static final int api_error_no_storage_permission = 0x7f0f0045;
        public static final int ariver_engine_api_authorization_error = 0x7f0f0049;
        public static final int ariver_engine_api_forbidden_error = 0x7f0f004a;
        public static final int ariver_engine_api_unauthorized_user_info = 0x7f0f004b;
        public static final int ariver_engine_api_user_not_grant = 0x7f0f004c;
        public static final int ariver_jsapi_cancel = 0x7f0f004d;
        public static final int ariver_jsapi_choosedate = 0x7f0f004e;
        public static final int ariver_jsapi_choosetime = 0x7f0f004f;
        public static final int ariver_jsapi_date_longterm = 0x7f0f0050;
        public static final int ariver_jsapi_datecancel = 0x7f0f0051;
        public static final int ariver_jsapi_datevalid = 0x7f0f0052;
        public static final int ariver_jsapi_download_fail = 0x7f0f0053;
        public static final int ariver_jsapi_install_fail = 0x7f0f0054;
        public static final int ariver_jsapi_invalid_api_params = 0x7f0f0055;
        public static final int ariver_jsapi_ok = 0x7f0f0056;
        public static final int ariver_jsapi_page_exited = 0x7f0f0057;
        public static final int ariver_jsapi_page_exited_render_is_empty = 0x7f0f0058;
        public static final int ariver_jsapi_push_window_in_trans_window = 0x7f0f0059;
        public static final int ariver_jsapi_unauthorized_user_info = 0x7f0f005a;
        public static final int ariver_jsapi_websocket_already_exist = 0x7f0f005b;
        public static final int ariver_resource_download_error = 0x7f0f005c;
        public static final int ariver_resource_network_is_dismatch = 0x7f0f005d;
        public static final int ariver_resource_none_subpackage_mode = 0x7f0f005e;
        public static final int ariver_resource_parse_error = 0x7f0f005f;
        public static final int ariver_websocket_already_connected = 0x7f0f0060;
        public static final int ariver_websocket_cannot_send_until_connection_is_open = 0x7f0f0061;
        public static final int ariver_websocket_connection_timeout = 0x7f0f0062;
        public static final int ariver_websocket_error_writing_to_stream = 0x7f0f0063;
        public static final int ariver_websocket_invalid_sec_ws_accept_resp = 0x7f0f0064;
        public static final int ariver_websocket_not_wss = 0x7f0f0065;
        public static final int ariver_websocket_placeholder = 0x7f0f0066;
        public static final int ariver_websocket_server_spec_sec_ws_proto_not_req = 0x7f0f0067;
        public static final int ariver_websocket_ssl_handshake_error = 0x7f0f0068;
        public static final int ariver_websocket_unable_alloc_mem_to_read = 0x7f0f0069;
        public static final int ariver_websocket_unknow_error = 0x7f0f006a;
        public static final int ariver_websocket_url_empty = 0x7f0f006b;
        public static final int ariver_websocket_url_invalid = 0x7f0f006c;
        public static final int fatal_msg = 0x7f0f00d1;
        public static final int h5_add_contact_create = 0x7f0f00da;
        public static final int h5_add_contact_update = 0x7f0f00db;
        public static final int h5_add_contact_wechat = 0x7f0f00dc;
        public static final int tiny_apologize_for_the_delay = 0x7f0f016a;
        public static final int tiny_being_init_authorization_panel = 0x7f0f016b;
        public static final int tiny_nfc_service_name = 0x7f0f016c;
        public static final int tiny_request_bluetooth_permission = 0x7f0f0176;
        public static final int tiny_request_camera_permission = 0x7f0f0177;
        public static final int tiny_request_contact_permission = 0x7f0f0178;
        public static final int tiny_request_location_permission = 0x7f0f0179;
        public static final int tiny_request_maincity_permission = 0x7f0f017a;
        public static final int tiny_request_photo_permission = 0x7f0f017b;
        public static final int tiny_request_record_permission = 0x7f0f017c;
        public static final int tiny_server_busy_error = 0x7f0f017d;
        public static final int tiny_user_cancel_authorization = 0x7f0f017e;
        public static final int tr_cp_cancel = 0x7f0f0182;
        public static final int tr_cp_locate_failed = 0x7f0f0183;
        public static final int tr_cp_locating = 0x7f0f0184;
        public static final int tr_cp_no_result = 0x7f0f0185;
        public static final int tr_cp_search_hint_text = 0x7f0f0186;
        public static final int triver_about = 0x7f0f0187;
        public static final int triver_addressbook = 0x7f0f0188;
        public static final int triver_addresslist = 0x7f0f0189;
        public static final int triver_ai_no_app_info = 0x7f0f018a;
        public static final int triver_ai_rpc_error = 0x7f0f018b;
        public static final int triver_ai_timeout = 0x7f0f018c;
        public static final int triver_appinfo_bad_app_config = 0x7f0f018d;
        public static final int triver_appinfo_empty_request_app = 0x7f0f018e;
        public static final int triver_appinfo_invalid_app_url = 0x7f0f018f;
        public static final int triver_appinfo_invalid_operation = 0x7f0f0190;
        public static final int triver_appinfo_jsc_init_timeout = 0x7f0f0191;
        public static final int triver_appinfo_launcher_common_error = 0x7f0f0192;
        public static final int triver_appinfo_param_error = 0x7f0f0193;
        public static final int triver_appinfo_result_empty = 0x7f0f0194;
        public static final int triver_appx_check_fail = 0x7f0f0195;
        public static final int triver_back_home = 0x7f0f0196;
        public static final int triver_bridge_bgcolor_setting_error = 0x7f0f0197;
        public static final int triver_bridge_canpulldown_error = 0x7f0f0198;
        public static final int triver_bridge_error_prefix = 0x7f0f0199;
        public static final int triver_bridge_java_error = 0x7f0f019a;
        public static final int triver_bridge_loading_page_bgcolor_setting_error = 0x7f0f019b;
        public static final int triver_bridge_pull_refresh_error = 0x7f0f019c;
        public static final int triver_bridge_pulldown_error = 0x7f0f019d;
        public static final int triver_bridge_pulldown_no_support = 0x7f0f019e;
        public static final int triver_bridge_setting_error = 0x7f0f019f;
        public static final int triver_camera = 0x7f0f01a0;
        public static final int triver_clear_cache = 0x7f0f01a1;
        public static final int triver_clear_cache_btn = 0x7f0f01a2;
        public static final int triver_core_auth = 0x7f0f01a3;
        public static final int triver_core_cancel = 0x7f0f01a4;
        public static final int triver_core_grant = 0x7f0f01a5;
        public static final int triver_core_network_request_error = 0x7f0f01a6;
        public static final int triver_core_shouquan = 0x7f0f01a7;
        public static final int triver_core_shouquan_title = 0x7f0f01a8;
        public static final int triver_core_sure = 0x7f0f01a9;
        public static final int triver_core_xuzhi = 0x7f0f01aa;
        public static final int triver_core_xz = 0x7f0f01ab;
        public static final int triver_ctn_engine_init_fail = 0x7f0f01ac;
        public static final int triver_ctn_launch_no_url = 0x7f0f01ad;
        public static final int triver_extension_allow_app_do = 0x7f0f01ae;
        public static final int triver_extension_default_link = 0x7f0f01af;
        public static final int triver_get_open_info_device_permission = 0x7f0f01b0;
        public static final int triver_get_openinfo_device_permission = 0x7f0f01b1;
        public static final int triver_get_scope_info_error = 0x7f0f01b2;
        public static final int triver_kit_close_page = 0x7f0f01b3;
        public static final int triver_kit_refresh_page = 0x7f0f01b4;
        public static final int triver_loading = 0x7f0f01b5;
        public static final int triver_location = 0x7f0f01b6;
        public static final int triver_microphone = 0x7f0f01b7;
        public static final int triver_must_update_info = 0x7f0f01b8;
        public static final int triver_no_setting_hint = 0x7f0f01b9;
        public static final int triver_notification = 0x7f0f01ba;
        public static final int triver_open_one_permission = 0x7f0f01bb;
        public static final int triver_open_permission_btn = 0x7f0f01bc;
        public static final int triver_open_pullrefresh_tip = 0x7f0f01bd;
        public static final int triver_open_refresh_tip = 0x7f0f01be;
        public static final int triver_open_releaserefresh_tip = 0x7f0f01bf;
        public static final int triver_permissions_denied_msg = 0x7f0f01c0;
        public static final int triver_photo = 0x7f0f01c1;
        public static final int triver_pkg_plugin_req_error = 0x7f0f01c2;
        public static final int triver_pkg_plugin_unzip_error = 0x7f0f01c3;
        public static final int triver_pkg_req_error = 0x7f0f01c4;
        public static final int triver_pkg_req_timeout = 0x7f0f01c5;
        public static final int triver_pkg_unzip_error = 0x7f0f01c6;
        public static final int triver_progressText = 0x7f0f01c7;
        public static final int triver_scope_allow_get_my_info = 0x7f0f01c8;
        public static final int triver_scope_setting = 0x7f0f01c9;
        public static final int triver_scopt_allow_get_my_info = 0x7f0f01ca;
        public static final int triver_shopping_mini_app = 0x7f0f01cb;
        public static final int triver_start_replace = 0x7f0f01cc;
        public static final int triver_subscibed = 0x7f0f01cd;
        public static final int triver_system_error = 0x7f0f01ce;
        public static final int triver_system_error_and_retry = 0x7f0f01cf;
        public static final int triver_tb_option_select_button_text = 0x7f0f01d0;
        public static final int triver_tb_option_select_title_text = 0x7f0f01d1;
        public static final int triver_tools_refresh_tip = 0x7f0f01d2;
        public static final int triver_update_tip = 0x7f0f01d3;
        public static final int triver_userinfo = 0x7f0f01d4;
        public static final int triver_version_too_lower = 0x7f0f01d5;
        public static final int triver_video_add_video = 0x7f0f01d6;
        public static final int triver_video_album = 0x7f0f01d7;
        public static final int triver_video_camera = 0x7f0f01d8;
        public static final int triver_video_camera_not_exist = 0x7f0f01d9;
        public static final int triver_video_cancel = 0x7f0f01da;
        public static final int triver_video_click_to_restart = 0x7f0f01db;
        public static final int triver_video_cut_failed = 0x7f0f01dc;
        public static final int triver_video_done = 0x7f0f01dd;
        public static final int triver_video_get_video_path_failed = 0x7f0f01de;
        public static final int triver_video_loading_faild = 0x7f0f01df;
        public static final int triver_video_no_permission = 0x7f0f01e0;
        public static final int triver_video_no_permission_video_bridge = 0x7f0f01e1;
        public static final int triver_video_no_support_choosevideo_api = 0x7f0f01e2;
        public static final int triver_video_no_support_source = 0x7f0f01e3;
        public static final int triver_video_no_url = 0x7f0f01e4;
        public static final int triver_video_not_exist = 0x7f0f01e5;
        public static final int triver_video_permissions_denied_msg = 0x7f0f01e6;
        public static final int triver_video_replay = 0x7f0f01e7;
        public static final int triver_video_sdcard_check_tip = 0x7f0f01e8;
        public static final int triver_video_select_video_source = 0x7f0f01e9;
        public static final int triver_video_tips_not_wifi = 0x7f0f01ea;
        public static final int triver_video_tips_not_wifi_cancel = 0x7f0f01eb;
        public static final int triver_video_tips_not_wifi_confirm = 0x7f0f01ec;
        public static final int triver_video_unknow_source = 0x7f0f01ed;
        public static final int triver_wait_tip = 0x7f0f01ee;
        public static final int triver_wait_tip2 = 0x7f0f01ef;
        public static final int triver_wait_title = 0x7f0f01f0;
        public static final int triver_want_to_suggesion = 0x7f0f01f1;
        public static final int windmill_image_fail_full = 0x7f0f025c;
        public static final int windmill_save_image = 0x7f0f025d;
        public static final int windmill_save_image_all = 0x7f0f025e;
        public static final int windmill_save_image_cancel = 0x7f0f025f;
        public static final int windmill_save_image_fail = 0x7f0f0260;
        public static final int windmill_save_image_fail_get = 0x7f0f0261;
        public static final int windmill_save_image_rate_indicator = 0x7f0f0262;
        public static final int windmill_save_image_success = 0x7f0f0263;
        public static final int windmill_see_origin = 0x7f0f0264;

        private string() {
        }
    }

    public static final class style {
        public static final int TRAppTheme = 0x7f100173;
        public static final int TRCityPickerStyle = 0x7f100174;
        public static final int TRDefaultCityPickerAnimation = 0x7f100175;
        public static final int TRDefaultCityPickerTheme = 0x7f100176;
        public static final int TRiverMenuStyle = 0x7f100177;
        public static final int TbBottomDialog = 0x7f100178;
        public static final int Theme_Triver_Activity_Base = 0x7f100256;
        public static final int Theme_Triver_Activity_FullScreen = 0x7f100257;
        public static final int Theme_Triver_Activity_FullScreen_Translucent = 0x7f100258;
        public static final int Theme_Triver_Activity_Translucent = 0x7f100259;
        public static final int Theme_Windmill_Translucent = 0x7f10025b;
        public static final int Triver_ProgressBar = 0x7f1002be;
        public static final int Widget_SeekBar_Normal = 0x7f100419;
        public static final int WindmillImagesavechoice = 0x7f10041b;
        public static final int WindmillImagesavedialog = 0x7f10041c;
        public static final int WindmillTranslucent = 0x7f10041d;
        public static final int jz_popup_toast_anim = 0x7f100420;
        public static final int jz_style_dialog_progress = 0x7f100421;
        public static final int triver_wopc_dialog = 0x7f100425;
        public static final int triver_wopc_dialog_anim = 0x7f100426;
        public static final int triver_wopc_dialog_new = 0x7f100427;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] H5TabLayout = new int[]{0x7f03037c, 0x7f030384, 0x7f030387, 0x7f030388, 0x7f03038a,
                0x7f03038b, 0x7f03038d, 0x7f030394, 0x7f030396, 0x7f030397};
        public static final int H5TabLayout_tabBackground = 0x0000000;
        public static final int H5TabLayout_tabIndicatorColor = 0x0000001;
        public static final int H5TabLayout_tabIndicatorHeight = 0x0000002;
        public static final int H5TabLayout_tabIndicatorScrollable = 0x0000003;
        public static final int H5TabLayout_tabMaxWidth = 0x0000004;
        public static final int H5TabLayout_tabMinWidth = 0x0000005;
        public static final int H5TabLayout_tabPadding = 0x0000006;
        public static final int H5TabLayout_tabSelectedTextColor = 0x0000007;
        public static final int H5TabLayout_tabTextAppearance = 0x0000008;
        public static final int H5TabLayout_tabTextColor = 0x0000009;
        public static final int[] ProgressView = new int[]{0x7f030303, 0x7f030304};
        public static final int ProgressView_progress_dot_margin = 0x0000000;
        public static final int ProgressView_progress_dot_size = 0x0000001;
        public static final int[] RVTabDotView = new int[]{0x7f030146};
        public static final int RVTabDotView_dotColor = 0x0000000;
        public static final int[] RangeBar = new int[]{0x7f030053, 0x7f0300f9, 0x7f0300fa, 0x7f03015c, 0x7f0303d5,
                0x7f0303d6, 0x7f0303d8, 0x7f0303d9, 0x7f0303da, 0x7f0303e3, 0x7f0303e4};
        public static final int RangeBar_barWeight = 0x0000000;
        public static final int RangeBar_connectingLineColor = 0x0000001;
        public static final int RangeBar_connectingLineWeight = 0x0000002;
        public static final int RangeBar_editBarColor = 0x0000003;
        public static final int RangeBar_thumbColorNormal = 0x0000004;
        public static final int RangeBar_thumbColorPressed = 0x0000005;
        public static final int RangeBar_thumbImageNormal = 0x0000006;
        public static final int RangeBar_thumbImagePressed = 0x0000007;
        public static final int RangeBar_thumbRadius = 0x0000008;
        public static final int RangeBar_tickCount = 0x0000009;
        public static final int RangeBar_tickHeight = 0x000000a;
        public static final int[] RoundProgressBar = new int[]{0x7f030090, 0x7f030318, 0x7f030319, 0x7f03031a};
        public static final int RoundProgressBar_centreColor = 0x0000000;
        public static final int RoundProgressBar_ringColor = 0x0000001;
        public static final int RoundProgressBar_ringProgressColor = 0x0000002;
        public static final int RoundProgressBar_ringWidth = 0x0000003;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int tiny_app_apdu_service = 0x7f12000d;

        private xml() {
        }
    }

}
