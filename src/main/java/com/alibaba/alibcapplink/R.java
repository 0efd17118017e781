package com.alibaba.alibcapplink;

public final class R {

    private R() {
    }

    public static final class IdRes {
        private IdRes() {
        }

        public static final int homeAsUp = 2131231061;
        public static final int ifRoom = 2131231066;
        public static final int useLogo = 2131231816;
        public static final int withText = 2131231839;
        public static final int showTitle = 2131231366;
        public static final int showHome = 2131231365;
        public static final int always = 2131230814;
        public static final int showCustom = 2131231364;
        public static final int never = 2131231206;
        public static final int disableHome = 2131230947;

        public static final int beginning = 2131230843;
        public static final int collapseActionView = 2131230889;

        public static final int middle = 2131231161;
    }

    public static final class dimen {

        public static final int activity_horizontal_margin = 2131099730;
        public static final int activity_vertical_margin = 2131099731;

        private dimen() {
        }
    }
}
