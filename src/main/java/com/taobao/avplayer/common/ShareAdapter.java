package com.taobao.avplayer.common;

import android.app.Activity;

/**
 * Shares a video's content, title, link and picture from the player, to the default client or to
 * a named one.
 */
public interface ShareAdapter {
    void share(Activity activity, String shareContent, String shareTitle, String shareLink, String sharePic);

    /**
     * Same content as share, but sent to the client named by targetClient.
     */
    void shareTo(Activity activity, String shareContent, String shareTitle, String shareLink, String sharePic, String targetClient);
}
