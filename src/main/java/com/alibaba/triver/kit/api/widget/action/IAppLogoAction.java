package com.alibaba.triver.kit.api.widget.action;

import android.graphics.drawable.Drawable;

/**
 * A title bar action showing the app logo.
 */
public interface IAppLogoAction {
    /**
     * The logo as a string (path or url), or as a drawable already loaded.
     */
    void setLogo(String logo);

    void setLogo(Drawable logo);
}
