package com.alibaba.alibclogin;

public final class R {
    public static final class style {
        public static int AppBaseTheme = com.alibaba.alibctriver.live.R.style.AppBaseTheme;
    }
}
