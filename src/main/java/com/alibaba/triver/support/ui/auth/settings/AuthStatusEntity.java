/*
 * Holds one entry of an authorization tree: a title and subtitle, a lookup key, a checked flag, an
 * expanded flag and child entries of the same type, tagged with one of three AuthType categories.
 * It only stores values; no logic ties the fields together.
 */
package com.alibaba.triver.support.ui.auth.settings;

import java.util.List;

public class AuthStatusEntity {
    private String title;
    private String subtitle;
    private AuthType authType;
    private List<AuthStatusEntity> children;
    private boolean expanded;
    private String key;
    private boolean checked;

    /**
     * Groups entries as device, user-info or subscription authorizations.
     */
    public enum AuthType{
        Device,
        UserInfo,
        Subscribe
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public AuthType getAuthType() {
        return authType;
    }

    public void setAuthType(AuthType authType) {
        this.authType = authType;
    }

    public List<AuthStatusEntity> getChildren() {
        return children;
    }

    public void setChildren(List<AuthStatusEntity> children) {
        this.children = children;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

}
