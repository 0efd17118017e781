/*
 * Opens a share screen from a context with a URL, a title and two long values.
 */
package com.taobao.avplayer;

import android.content.Context;

public interface ShareNavigator {
    /**
     * 跳转分享界面
     */
    public void navigate(Context context, String shareURL, String shareTitle, long movieId, long shareVideoCover);

}
