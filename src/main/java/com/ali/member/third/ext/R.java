package com.ali.member.third.ext;

public final class R {

    public static final class style{
        public static  int AppBaseTheme = com.alibaba.alibclogin.R.style.AppBaseTheme;
    }


    /**
     * 字符串
     */
    public static final class string {

    }
}
