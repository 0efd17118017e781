// Stand-in for the mini-program kernel (com.alibaba.ariver), not served: the badge of a tab item.
package com.alibaba.ariver.app.api.ui.tabbar.model;

import java.io.Serializable;

public class TabBarBadgeModel implements Serializable {
    private String badgeText;

    public String getBadgeText() {
        return badgeText;
    }

    public void setBadgeText(String badgeText) {
        this.badgeText = badgeText;
    }
}
