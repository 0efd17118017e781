// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: one item of the tab bar model.
package com.alibaba.ariver.app.api.ui.tabbar.model;

import java.io.Serializable;

public class TabBarItemModel implements Serializable {
    private String name;
    private String icon;
    private String activeIcon;
    private String url;
    private String tag;
    private String launchParamsTag;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getActiveIcon() {
        return activeIcon;
    }

    public void setActiveIcon(String activeIcon) {
        this.activeIcon = activeIcon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLaunchParamsTag() {
        return launchParamsTag;
    }

    public void setLaunchParamsTag(String launchParamsTag) {
        this.launchParamsTag = launchParamsTag;
    }
}
