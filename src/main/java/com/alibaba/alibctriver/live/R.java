package com.alibaba.alibctriver.live;

public final class R {

    private R() {
    }

    public static final class anim {
        public static final int goods_close_left_to_right = 2130772005;
        public static final int goods_close_to_down = 2130772006;
        public static final int goods_open_right_to_left = 2130772007;
        public static final int goods_open_to_up = 2130772008;

        private anim() {
        }
    }

    public static final class attr {
        public static final int angle = 2130903088;
        public static final int auto_start = 2130903104;
        public static final int base_alpha = 2130903127;
        public static final int dropoff = 2130903385;
        public static final int duration = 2130903386;
        public static final int fixed_height = 2130903447;
        public static final int fixed_width = 2130903448;
        public static final int intensity = 2130903538;
        public static final int relative_height = 2130903826;
        public static final int relative_width = 2130903827;
        public static final int repeat_count = 2130903828;
        public static final int repeat_delay = 2130903829;
        public static final int repeat_mode = 2130903830;
        public static final int shape = 2130903861;
        public static final int strokeColor = 2130903911;
        public static final int strokeWidth = 2130903912;
        public static final int thumb = 2130904019;
        public static final int tilt = 2130904041;

        private attr() {
        }
    }

    public static final class color {
        public static final int avsdk_progress = 2131034151;
        public static final int avsdk_white = 2131034152;
        public static final int avsdk_white_a = 2131034153;
        public static final int avsdk_white_b = 2131034154;
        public static final int black = 2131034160;
        public static final int console_container_background = 2131034203;
        public static final int console_toggle_button_background = 2131034204;
        public static final int default_remote_debug_modal_bg_color = 2131034205;
        public static final int detail_action_bar_divider_bg = 2131034244;
        public static final int dw_interactive_black_error = 2131034249;
        public static final int dw_interactive_sdk_black_12 = 2131034250;
        public static final int dw_interactive_sdk_black_40 = 2131034251;
        public static final int dw_interactive_sdk_black_50 = 2131034252;
        public static final int dw_interactive_sdk_black_60 = 2131034253;
        public static final int dw_interactive_sdk_black_a = 2131034254;
        public static final int dw_interactive_sdk_gray_a = 2131034255;
        public static final int dw_interactive_sdk_gray_b = 2131034256;
        public static final int dw_interactive_sdk_orange_50 = 2131034257;
        public static final int dw_interactive_sdk_orange_a = 2131034258;
        public static final int dw_interactive_sdk_progress = 2131034259;
        public static final int dw_interactive_sdk_red_a = 2131034260;
        public static final int dw_interactive_sdk_transparent = 2131034261;
        public static final int dw_interactive_sdk_white = 2131034262;
        public static final int dw_interactive_sdk_white_30 = 2131034263;
        public static final int dw_interactive_sdk_white_60 = 2131034264;
        public static final int dw_interactive_sdk_white_a = 2131034265;
        public static final int dw_interactive_sdk_white_b = 2131034266;
        public static final int dw_loading_back = 2131034267;
        public static final int dw_tbavsdk_black_a = 2131034268;
        public static final int hiv_danmaku_dialog_bg_color = 2131034278;
        public static final int hiv_shadow_black = 2131034279;
        public static final int ict_grey_dash_line = 2131034280;
        public static final int remote_debug_state_exit_button_color = 2131034764;
        public static final int tbavsdk_white_b = 2131034778;
        public static final int tf_goods_list_background = 2131034782;
        public static final int tf_gray = 2131034783;
        public static final int tf_praise_text_color = 2131034784;
        public static final int tf_praised_text_color = 2131034785;
        public static final int white = 2131034871;

        private color() {
        }
    }

    public static final class dimen {
        public static final int tf_card_video_icon_height = 2131100243;
        public static final int tf_card_video_icon_width = 2131100244;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int avsdk_custom_seekbar = 2131165277;
        public static final int avsdk_rect_round_white_stoke = 2131165278;
        public static final int avsdk_video_btn_pause = 2131165279;
        public static final int avsdk_video_btn_start = 2131165280;
        public static final int avsdk_video_fullscreen = 2131165281;
        public static final int avsdk_video_play_bg = 2131165282;
        public static final int avsdk_video_progress_thumb = 2131165283;
        public static final int avsdk_video_unfullscreen = 2131165284;
        public static final int tbavsdk_video_fullscreen = 2131165513;
        public static final int tbavsdk_video_loading = 2131165514;
        public static final int tbavsdk_video_pause = 2131165515;
        public static final int tbavsdk_video_play = 2131165516;
        public static final int tbavsdk_video_unfullscreen = 2131165517;
        public static final int dw_anchor_view_shape = 2131165330;
        public static final int dw_back_bt = 2131165331;
        public static final int dw_backcover_goshop = 2131165332;
        public static final int dw_backcover_refresh = 2131165333;
        public static final int dw_backcover_replay = 2131165334;
        public static final int dw_backcover_round_down = 2131165335;
        public static final int dw_backcover_round_up = 2131165336;
        public static final int dw_backcover_share = 2131165337;
        public static final int dw_bubble_item = 2131165338;
        public static final int dw_close_icon = 2131165339;
        public static final int dw_close_view_shape = 2131165340;
        public static final int dw_comprehension_progress_shape = 2131165341;
        public static final int dw_danma_edit_send = 2131165342;
        public static final int dw_danmaku_close_icon = 2131165343;
        public static final int dw_danmaku_open_icon = 2131165344;
        public static final int dw_floatview_close_icon = 2131165345;
        public static final int dw_frontcover_playtimes = 2131165346;
        public static final int dw_gesture_background_progressbar_shape = 2131165347;
        public static final int dw_gesture_bright = 2131165348;
        public static final int dw_gesture_progress_decrease = 2131165349;
        public static final int dw_gesture_progress_increase = 2131165350;
        public static final int dw_gesture_progressbar_shape = 2131165351;
        public static final int dw_gesture_shape = 2131165352;
        public static final int dw_gesture_volume = 2131165353;
        public static final int dw_gif_frontcover_icon = 2131165354;
        public static final int dw_goodslist_addcart_icon = 2131165355;
        public static final int dw_goodslist_close_icon = 2131165356;
        public static final int dw_goodslist_icon = 2131165357;
        public static final int dw_goodslist_indicator_icon = 2131165358;
        public static final int dw_goodslist_indicator_selected = 2131165359;
        public static final int dw_goodslist_indicator_unselected = 2131165360;
        public static final int dw_goodslist_loadmore = 2131165361;
        public static final int dw_goshop_background = 2131165362;
        public static final int dw_goshop_icon = 2131165363;
        public static final int dw_hiv_appreciate_btn = 2131165364;
        public static final int dw_hiv_appreciate_light_btn = 2131165365;
        public static final int dw_hiv_backcover_goods = 2131165366;
        public static final int dw_hiv_backcover_goshare = 2131165367;
        public static final int dw_hiv_backcover_goshop = 2131165368;
        public static final int dw_hiv_backcover_replay = 2131165369;
        public static final int dw_hiv_danmaku_btn = 2131165370;
        public static final int dw_hiv_shop_btn = 2131165371;
        public static final int dw_ic_enter_shop = 2131165372;
        public static final int dw_ic_muted = 2131165373;
        public static final int dw_ic_not_muted = 2131165374;
        public static final int dw_icon_shape = 2131165375;
        public static final int dw_logo_0 = 2131165376;
        public static final int dw_logo_1 = 2131165377;
        public static final int dw_logo_2 = 2131165378;
        public static final int dw_logo_3 = 2131165379;
        public static final int dw_logo_big0 = 2131165380;
        public static final int dw_logo_big1 = 2131165381;
        public static final int dw_logo_big2 = 2131165382;
        public static final int dw_logo_big3 = 2131165383;
        public static final int dw_logo_mask = 2131165384;
        public static final int dw_mute_open = 2131165385;
        public static final int dw_netflow_free_draw_icon = 2131165386;
        public static final int dw_notify_bar_bg = 2131165387;
        public static final int dw_playcontroller_textview_background = 2131165388;
        public static final int dw_scrollbar_vertical_thumb = 2131165389;
        public static final int dw_sp_rect_round_white_stoke = 2131165390;
        public static final int dw_sp_rect_round_white_stoke_radius30 = 2131165391;
        public static final int dw_tag_test_shape = 2131165392;
        public static final int dw_tbavsdk_custom_seekbar = 2131165393;
        public static final int dw_video_detail_back_btn_shape = 2131165394;
        public static final int dw_video_detail_error = 2131165395;
        public static final int dw_video_frontcover_bottom_background = 2131165396;
        public static final int dw_video_play_background = 2131165397;
        public static final int dw_video_progress_thumb = 2131165398;
        public static final int gradient_yellow_bg = 2131165401;
        public static final int hiv_alarm_icon = 2131165402;
        public static final int hiv_danmaku_input_edittext_bg = 2131165403;
        public static final int hiv_danmaku_input_exittext_normal = 2131165404;
        public static final int hiv_menu_icon = 2131165405;
        public static final int hiv_menu_window_bg = 2131165406;
        public static final int hiv_share_icon = 2131165407;
        public static final int media_play_bottom_controller_background = 2131165476;
        public static final int mediaplay_sdk_fullscreen = 2131165477;
        public static final int mediaplay_sdk_pause = 2131165478;
        public static final int mediaplay_sdk_play = 2131165479;
        public static final int mediaplay_sdk_unfullscreen = 2131165480;
        public static final int remote_debug_exit_btn_bg = 2131165506;
        public static final int trv_floating_window_status_background = 2131165574;
        public static final int trv_floating_window_status_point = 2131165575;

        private drawable() {
        }
    }

    public static final class id {
        public static final int cw_0 = 2131230927;
        public static final int cw_180 = 2131230928;
        public static final int cw_270 = 2131230929;
        public static final int cw_90 = 2131230930;
        public static final int dot = 2131230951;
        public static final int dw_addcart_icon = 2131230959;
        public static final int dw_anchor_view = 2131230960;
        public static final int dw_backcover_function = 2131230961;
        public static final int dw_backcover_goshop = 2131230962;
        public static final int dw_backcover_goto_recent_favorites = 2131230963;
        public static final int dw_backcover_goto_recent_favorites_textview = 2131230964;
        public static final int dw_backcover_recyclerView = 2131230965;
        public static final int dw_backcover_refresh_layout = 2131230966;
        public static final int dw_backcover_replay = 2131230967;
        public static final int dw_backcover_share = 2131230968;
        public static final int dw_backcover_video_item_pathview = 2131230969;
        public static final int dw_backcover_video_item_videocover = 2131230970;
        public static final int dw_backcover_video_item_videoextends = 2131230971;
        public static final int dw_backcover_video_item_videotitle = 2131230972;
        public static final int dw_controller_back_bt = 2131230973;
        public static final int dw_danma_normal_edit = 2131230974;
        public static final int dw_danma_normal_edit_root = 2131230975;
        public static final int dw_danma_normal_edit_send = 2131230976;
        public static final int dw_event_view_container = 2131230977;
        public static final int dw_frontcover_bottom_layout = 2131230978;
        public static final int dw_frontcover_bottom_playtimes_layout = 2131230979;
        public static final int dw_frontcover_bottom_playtimes_textview = 2131230980;
        public static final int dw_frontcover_bottom_videoduration_textview = 2131230981;
        public static final int dw_frontcover_cover = 2131230982;
        public static final int dw_gesture_background_progress = 2131230983;
        public static final int dw_gesture_bright = 2131230984;
        public static final int dw_gesture_bright_img = 2131230985;
        public static final int dw_gesture_bright_progress = 2131230986;
        public static final int dw_gesture_progress = 2131230987;
        public static final int dw_gesture_progress_img = 2131230988;
        public static final int dw_gesture_progress_tv = 2131230989;
        public static final int dw_gesture_volume = 2131230990;
        public static final int dw_gesture_volume_img = 2131230991;
        public static final int dw_gesture_volume_progress = 2131230992;
        public static final int dw_gif_frontcover_cover = 2131230993;
        public static final int dw_gif_frontcover_icon = 2131230994;
        public static final int dw_goodslist_close_icon = 2131230995;
        public static final int dw_goodslist_govideo_icon = 2131230996;
        public static final int dw_goodslist_indicator_layout = 2131230997;
        public static final int dw_goodslist_item_addcart_icon = 2131230998;
        public static final int dw_goodslist_item_pic = 2131230999;
        public static final int dw_goodslist_item_price = 2131231000;
        public static final int dw_goodslist_item_title = 2131231001;
        public static final int dw_goodslist_loadmore_pic = 2131231002;
        public static final int dw_goodslist_recyclerview = 2131231003;
        public static final int dw_goodslist_root_layout = 2131231004;
        public static final int dw_goodslist_viewpager_layout = 2131231005;
        public static final int dw_tag_shimmer = 2131231006;
        public static final int dw_tag_text = 2131231007;
        public static final int dw_toast_tv = 2131231008;
        public static final int et_danmaku_input = 2131231024;
        public static final int fl_bottom_container = 2131231037;
        public static final int fl_hiv_goods_root = 2131231038;
        public static final int follow_event_callback = 2131231041;
        public static final int follow_subscriber_instance = 2131231042;
        public static final int good_price_name = 2131231050;
        public static final int hiv_top_menu_btn = 2131231059;
        public static final int img_addcart_icon = 2131231076;
        public static final int img_player_control_video_ext_data_appreciate = 2131231079;
        public static final int img_player_control_video_ext_data_appreciate_text = 2131231080;
        public static final int img_player_control_video_ext_data_goods_list = 2131231081;
        public static final int img_player_control_video_ext_data_goods_list_text = 2131231082;
        public static final int img_player_control_video_ext_data_share = 2131231083;
        public static final int img_pic = 2131231078;
        public static final int img_promotion = 2131231084;
        public static final int iv_appreciate = 2131231093;
        public static final int iv_bag = 2131231094;
        public static final int ll_bottom = 2131231120;
        public static final int ll_player_control_top_bar_enter_shop = 2131231122;
        public static final int ll_player_control_video_ext_data_container = 2131231123;
        public static final int ll_price_part = 2131231124;
        public static final int ll_up = 2131231125;
        public static final int mediaplay_controller_current_time = 2131231151;
        public static final int mediaplay_controller_layout = 2131231152;
        public static final int mediaplay_controller_seekBar = 2131231153;
        public static final int mediaplay_controller_total_time = 2131231154;
        public static final int radial = 2131231278;
        public static final int recycler_view = 2131231290;
        public static final int remote_debug_exit = 2131231292;
        public static final int remote_debug_text = 2131231293;
        public static final int restart = 2131231295;
        public static final int reverse = 2131231296;
        public static final int rl_player_control_top_bar_btn_group_container = 2131231304;
        public static final int search_error_text = 2131231323;
        public static final int target_screen_type = 2131231415;
        public static final int tbavsdk_video_error_notice_layout = 2131231416;
        public static final int tbavsdk_video_loading = 2131231417;
        public static final int tbavsdk_video_notice_tv = 2131231418;
        public static final int tbavsdk_video_retry_tv = 2131231419;
        public static final int tbavsdk_video_silence_progress = 2131231420;
        public static final int triangle = 2131231471;
        public static final int trv_close = 2131231509;
        public static final int trv_root = 2131231539;
        public static final int trv_videoViewLayout = 2131231559;
        public static final int tv_appreciate_text = 2131231799;
        public static final int tv_bag_text = 2131231800;
        public static final int tv_danmaku_send_btn = 2131231802;
        public static final int tv_player_control_top_bar_enter_shop = 2131231807;
        public static final int tv_player_control_top_bar_user_nick = 2131231808;
        public static final int tv_price = 2131231809;
        public static final int tv_title = 2131231810;
        public static final int video_controller_close = 2131231817;
        public static final int video_controller_current_time = 2131231818;
        public static final int video_controller_danmaku_icon = 2131231819;
        public static final int video_controller_fullscreen = 2131231820;
        public static final int video_controller_goodslist_icon = 2131231821;
        public static final int video_controller_layout = 2131231822;
        public static final int video_controller_play_btn = 2131231823;
        public static final int video_controller_play_layout = 2131231824;
        public static final int video_controller_playrate_icon = 2131231825;
        public static final int video_controller_seekBar = 2131231826;
        public static final int video_controller_total_time = 2131231827;
        public static final int weex_view_source = 2131231837;

        private id() {
        }
    }

    public static final class layout {
        public static final int avsdk_video_bottom_controller = 2131427365;
        public static final int dw_anchor_view_layout = 2131427387;
        public static final int dw_backcover_function_layout = 2131427388;
        public static final int dw_backcover_refresh_item = 2131427389;
        public static final int dw_backcover_video_detail_layout = 2131427390;
        public static final int dw_backcover_video_item = 2131427391;
        public static final int dw_danma_normal_edit_layout = 2131427392;
        public static final int dw_danma_write_layout = 2131427393;
        public static final int dw_gesture_bright_layout = 2131427394;
        public static final int dw_gesture_progress_layout = 2131427395;
        public static final int dw_gesture_volume_layout = 2131427396;
        public static final int dw_gif_frontcover = 2131427397;
        public static final int dw_goodslist_icon_layout = 2131427398;
        public static final int dw_goodslist_indicator_layout = 2131427399;
        public static final int dw_goodslist_item_landscape_layout = 2131427400;
        public static final int dw_goodslist_item_portrait_layout = 2131427401;
        public static final int dw_goodslist_layout = 2131427402;
        public static final int dw_goodslist_loadmore_layout = 2131427403;
        public static final int dw_goodslist_portriatfull_layout = 2131427404;
        public static final int dw_hiv_player_control_ext_data_bar = 2131427405;
        public static final int dw_hiv_player_control_top_bar_full_screen = 2131427406;
        public static final int dw_hiv_pop_goods = 2131427407;
        public static final int dw_hiv_pop_goods_item = 2131427408;
        public static final int dw_hiv_pop_goods_portrait = 2131427409;
        public static final int dw_interactive_frontcover = 2131427410;
        public static final int dw_tag_text_layout = 2131427411;
        public static final int dw_tbavsdk_video_notice = 2131427412;
        public static final int dw_tbavsdk_video_silence = 2131427413;
        public static final int dw_toast = 2131427414;
        public static final int hiv_danmaku_input_dialog = 2131427415;
        public static final int media_play_bottom_controller = 2131427447;
        public static final int remote_debug_modal = 2131427501;
        public static final int search_error = 2131427502;
        public static final int search_progress = 2131427503;
        public static final int tbavsdk_hiv_video_top_controller = 2131427508;
        public static final int tbavsdk_video_bottom_controller = 2131427509;
        public static final int tbavsdk_video_top_controller = 2131427510;
        public static final int trv_taolive_floating_layout = 2131427574;

        private layout() {
        }
    }

    public static final class string {
        public static final int addcart_fail = 2131689500;
        public static final int avsdk_defaulttime = 2131689611;
        public static final int avsdk_mobile_network_hint = 2131689612;
        public static final int avsdk_status_error_hang = 2131689613;
        public static final int console_toggle_button_text = 2131689661;
        public static final int dw_tbavsdk_error_io = 2131689664;
        public static final int dw_tbavsdk_networktips = 2131689665;
        public static final int dw_tbavsdk_networktips_cache_available = 2131689666;
        public static final int dw_tbavsdk_networktips_free = 2131689667;
        public static final int dw_tbavsdk_networktips_nowifi = 2131689668;
        public static final int dw_tbavsdk_retry_video = 2131689669;
        public static final int dw_tbavsdk_video_error_audit_error = 2131689670;
        public static final int dw_tbavsdk_video_error_for_no_copyright = 2131689671;
        public static final int dw_tbavsdk_video_error_for_server = 2131689672;
        public static final int dw_tbavsdk_video_error_noexist = 2131689673;
        public static final int mediaplay_defaulttime = 2131689763;
        public static final int mediaplay_playrate = 2131689764;
        public static final int mediaplay_playrate_high = 2131689765;
        public static final int mediaplay_playrate_normal = 2131689766;
        public static final int mediaplay_playrate_uphigh = 2131689767;
        public static final int remote_debug_exit = 2131689812;
        public static final int tbavsdk_cancel_play = 2131689821;
        public static final int tbavsdk_continue_play = 2131689822;
        public static final int tbavsdk_danmaku_close = 2131689823;
        public static final int tbavsdk_danmaku_open = 2131689824;
        public static final int tbavsdk_defaulttime = 2131689825;
        public static final int tbavsdk_goods = 2131689826;
        public static final int tbavsdk_network_nowifi = 2131689827;
        public static final int tbavsdk_network_nowifi_notice = 2131689828;
        public static final int tbavsdk_nonetwork_error_state = 2131689829;
        public static final int tbavsdk_playrate = 2131689830;
        public static final int tbavsdk_playrate_high = 2131689831;
        public static final int tbavsdk_playrate_low = 2131689832;
        public static final int tbavsdk_playrate_normal = 2131689833;
        public static final int tiny_remote_debug_connect_interrupt = 2131689837;
        public static final int tiny_remote_debug_connected = 2131689838;
        public static final int tiny_remote_debug_connecting = 2131689839;
        public static final int tiny_remote_debug_disconnected = 2131689840;
        public static final int tiny_remote_debug_exit_cancel = 2131689841;
        public static final int tiny_remote_debug_exit_confirm = 2131689842;
        public static final int tiny_remote_debug_exit_dialog_title = 2131689843;
        public static final int tiny_remote_debug_hit_break_point = 2131689844;
        public static final int tiny_remote_debug_no_network = 2131689845;

        private string() {
        }
    }

    public static final class style {
        public static final int AppBaseTheme = 2131755016;
        public static final int DWTransparent = 2131755288;
        public static final int TF_GoodDialog = 2131755378;
        public static final int Theme_UserDialog = 2131755610;

        private style() {
        }
    }

    public static final class styleable {
        public static final int[] NavSeekBar;
        public static final int NavSeekBar_thumb = 0;
        public static final int ShimmerFrameLayout_angle = 0;
        public static final int ShimmerFrameLayout_auto_start = 1;
        public static final int ShimmerFrameLayout_base_alpha = 2;
        public static final int ShimmerFrameLayout_dropoff = 3;
        public static final int ShimmerFrameLayout_duration = 4;
        public static final int ShimmerFrameLayout_fixed_height = 5;
        public static final int ShimmerFrameLayout_fixed_width = 6;
        public static final int ShimmerFrameLayout_intensity = 7;
        public static final int ShimmerFrameLayout_relative_height = 8;
        public static final int ShimmerFrameLayout_relative_width = 9;
        public static final int ShimmerFrameLayout_repeat_count = 10;
        public static final int ShimmerFrameLayout_repeat_delay = 11;
        public static final int ShimmerFrameLayout_repeat_mode = 12;
        public static final int ShimmerFrameLayout_shape = 13;
        public static final int ShimmerFrameLayout_tilt = 14;
        public static final int[] ShimmerFrameLayout;

        private styleable() {
        }

        static {
            NavSeekBar = new int[] {2130904019 };
            ShimmerFrameLayout = new int[] {2130903088,  2130903104,  2130903127,
                    2130903385,  2130903386,  2130903447,  2130903448,  2130903538,
                    2130903826,  2130903827,  2130903828,  2130903829,  2130903830,
                    2130903861,  2130904041 };
        }
    }

}
