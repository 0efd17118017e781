/*
 * Holds one scope row's label, access flag and the ids needed to save it.
 */
package com.alibaba.triver.support.ui.auth.settings;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Item Entity for setting items.
 *
 */
public class StatusItemEntity implements Serializable {
    public String displayName;
    public boolean hasAccess;
    public String appId;
    public String scopeName;
    public boolean isLocalApi;
    public String desc;

    @Override
    public boolean equals(Object o) {
        if (o instanceof StatusItemEntity) {
            return TextUtils.equals(((StatusItemEntity) o).displayName, displayName);
        }
        return false;
    }
}
