/*
 * share forwards to shareTo with a fixed target-client string, so subclasses overriding shareTo
 * change both entry points.
 */
package com.taobao.avplayer;

import android.app.Activity;

import com.taobao.avplayer.common.ShareAdapter;

public class SocialShareAdapter implements ShareAdapter {
        @Override
        public void share(Activity activity, String shareContent, String shareTitle, String shareLink, String sharePic) {
            shareTo(activity, shareContent, shareTitle, shareLink, sharePic, "tbshipin");
        }
        @Override
        public void shareTo(Activity activity, String shareContent, String shareTitle, String shareLink, String sharePic, String targetClient) {
        }
}
