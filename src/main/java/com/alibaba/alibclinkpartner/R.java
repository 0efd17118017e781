package com.alibaba.alibclinkpartner;

/**
 * Wrapper for linkpartner
 */

public final class R {
    public final static class layout {
        public static int notification_template_lines = com.alibaba.alibcapplink.R.layout.notification_template_lines;
    }

    public final static class string {

    }
    public final static class drawable {
        public static int abc_btn_rating_star_off_mtrl_alpha = com.alibaba.alibcapplink.R.drawable.abc_btn_rating_star_off_mtrl_alpha;
        public static int abc_btn_rating_star_on_mtrl_alpha = com.alibaba.alibcapplink.R.drawable.abc_btn_rating_star_on_mtrl_alpha;
        public static int abc_dialog_material_background_dark = com.alibaba.alibcapplink.R.drawable.abc_dialog_material_background_dark;
        public static int abc_dialog_material_background_light = com.alibaba.alibcapplink.R.drawable.abc_dialog_material_background_light;
        public static int abc_ic_ab_back_mtrl_am_alpha = com.alibaba.alibcapplink.R.drawable.abc_ic_ab_back_mtrl_am_alpha;
        public static int abc_ic_clear_mtrl_alpha = com.alibaba.alibcapplink.R.drawable.abc_ic_clear_mtrl_alpha;
        public static int abc_ic_go_search_api_mtrl_alpha = com.alibaba.alibcapplink.R.drawable.abc_ic_go_search_api_mtrl_alpha;
        public static int abc_ic_menu_moreoverflow_mtrl_alpha = com.alibaba.alibcapplink.R.drawable.abc_ic_menu_moreoverflow_mtrl_alpha;
        public static int abc_ic_search_api_mtrl_alpha = com.alibaba.alibcapplink.R.drawable.abc_ic_search_api_mtrl_alpha;
        public static int abc_ic_voice_search_api_mtrl_alpha = com.alibaba.alibcapplink.R.drawable.abc_ic_voice_search_api_mtrl_alpha;
        public static int abc_ratingbar_full_material = com.alibaba.alibcapplink.R.drawable.abc_ratingbar_full_material;
    }

    public final static class dimen {
        public static int abc_dialog_list_padding_vertical_material = com.alibaba.alibcapplink.R.dimen.abc_dialog_list_padding_vertical_material;
        public static int abc_search_view_text_min_width = com.alibaba.alibcapplink.R.dimen.abc_search_view_text_min_width;
        public static int activity_horizontal_margin = com.alibaba.alibcapplink.R.dimen.activity_horizontal_margin;
        public static int activity_vertical_margin = com.alibaba.alibcapplink.R.dimen.activity_vertical_margin;
    }

    public final static class attr {

    }

    public final static class styleable {

    }

    public final static class anim {
    }

    public final static class integer {
        public static int abc_max_action_buttons = com.alibaba.alibcapplink.R.integer.abc_max_action_buttons;
    }

    public final static class style {
        public static int TextAppearance_StatusBar_EventContent = com.alibaba.alibcapplink.R.style.TextAppearance_StatusBar_EventContent;
        public static int TextAppearance_StatusBar_EventContent_Info = com.alibaba.alibcapplink.R.style.TextAppearance_StatusBar_EventContent_Info;
        public static int TextAppearance_StatusBar_EventContent_Line2 = com.alibaba.alibcapplink.R.style.TextAppearance_StatusBar_EventContent_Line2;
        public static int TextAppearance_StatusBar_EventContent_Time = com.alibaba.alibcapplink.R.style.TextAppearance_StatusBar_EventContent_Time;
        public static int TextAppearance_StatusBar_EventContent_Title = com.alibaba.alibcapplink.R.style.TextAppearance_StatusBar_EventContent_Title;
    }

    public final static class IdRes {
        public static int always = com.alibaba.alibcapplink.R.id.always;
        public static int beginning = com.alibaba.alibcapplink.R.id.beginning;
        public static int collapseActionView = com.alibaba.alibcapplink.R.id.collapseActionView;
        public static int disableHome = com.alibaba.alibcapplink.R.id.disableHome;
        public static int homeAsUp = com.alibaba.alibcapplink.R.id.homeAsUp;
        public static int ifRoom = com.alibaba.alibcapplink.R.id.ifRoom;
        public static int middle = com.alibaba.alibcapplink.R.id.middle;
        public static int never = com.alibaba.alibcapplink.R.id.never;
        public static int showCustom = com.alibaba.alibcapplink.R.id.showCustom;
        public static int showHome = com.alibaba.alibcapplink.R.id.showHome;
        public static int showTitle = com.alibaba.alibcapplink.R.id.showTitle;
        public  static int useLogo = com.alibaba.alibcapplink.R.id.useLogo;
        public static int withText = com.alibaba.alibcapplink.R.id.withText;
    }

    public final static class bool {
        public static int abc_action_bar_embed_tabs_pre_jb = com.alibaba.alibcapplink.R.bool.abc_action_bar_embed_tabs_pre_jb;
        public static int abc_action_bar_expanded_action_views_exclusive = com.alibaba.alibcapplink.R.bool.abc_action_bar_expanded_action_views_exclusive;
        public static int abc_config_allowActionMenuItemTextWithIcon = com.alibaba.alibcapplink.R.bool.abc_config_allowActionMenuItemTextWithIcon;
    }

    public final static class color {
        public static int hint_foreground_material_dark = com.alibaba.alibcapplink.R.color.hint_foreground_material_dark;
        public static int hint_foreground_material_light = com.alibaba.alibcapplink.R.color.hint_foreground_material_light;
    }

}
