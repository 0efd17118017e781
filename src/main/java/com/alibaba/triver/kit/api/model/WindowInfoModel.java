/*
 * Mutable window and navigation-bar settings for a page. Unset strings stay null and unset flags
 * false, except showNavigationBar and showNavigationBarTitle, which start true;
 * showNavigationBarLogo is a Boolean, so null means no choice was made, and pullInterceptDistance
 * starts at 0.
 */
package com.alibaba.triver.kit.api.model;

public class WindowInfoModel {

    //title栏上的自定义背景色图片
    public String navigationBarBackgroundBg;
    //title栏上的自定义标题图片
    public String navigationBarTitleBg;

    // 控制navigationbar是否显示，默认为true
    public boolean showNavigationBar = true;
    // 控制navigationbar是否显示标题，默认为true
    public boolean showNavigationBarTitle = true;
    // 控制navigationbar是否显示应用logo，默认为null
    public Boolean showNavigationBarLogo = null;

    //前景色控制
    public String navigationBarTextStyle;

    public boolean navigationBarForceEnable;

    //自定义标签
    public String navigationBarTag;
    
    //控制titlebar颜色
    public String titleBarColor;
    
    public boolean translucent;

    //控制是否要求显示titlebar的loading图标
    public boolean showTitleLoading;

    //背景图拉伸模式
    public String backgroundImageResize;
    //背景图
    public String backgroundImageUrl;
    //设置初始标题
    public String defaultTitle;

    //下拉拦截阈值
    public int pullInterceptDistance;

}
