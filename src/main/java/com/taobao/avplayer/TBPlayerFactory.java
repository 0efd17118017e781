/*
 * Builds TBPlayerBase players with defaults, and loading the class replaces the global player
 * config. Builder stores the application from the first activity, and build hands its params to
 * the constructor. initAdapters fills the config, config-params, network, tracking and alarm slots
 * the params left null, and always sets a new image adapter.
 */
package com.taobao.avplayer;

import android.app.Activity;

import com.taobao.avplayer.utils.DWSystemUtils;

public class TBPlayerFactory extends TBPlayerBase {

    public static class Builder extends TBPlayerBase.Builder {

        public Builder(Activity activity) {
            super(activity);
            // Only the first builder fills the shared application holders.
            if (DWSystemUtils.sApplication == null) {
                DWSystemUtils.sApplication = activity.getApplication();
                com.taobao.media.MediaSystemUtils.sApplication = activity.getApplication();
            }
        }

        @Override
        public TBPlayerBase build() {
            return createPlayer();
        }

        public TBPlayerFactory createPlayer() {
          return new TBPlayerFactory(mParam);
        }
    }

    static {
        DWGlobalConfig.sPlayerConfig = new DWPlayerConfig();
    }

    TBPlayerFactory(TBPlayerBase.Params param) {
        super(param);
    }

    // fills in default adapters for those the caller did not provide
    @Override
    protected void initAdapters(TBPlayerBase.Params param) {
        if (param == null) {
            return;
        }
        if (param.mConfigAdapter == null) {
            // A new default per player here, not the global config adapter.
            mDWContext.mConfigAdapter = new DefaultConfigAdapter();

        }

        if (param.mConfigParamsAdapter == null) {
            mDWContext.mConfigParamsAdapter = new DefaultConfigParamsAdapter();
        }

        if (param.mNetworkAdapter == null) {
            mDWContext.mNetworkAdapter = new DefaultNetworkAdapter();
        }
        if (param.mUTAdapter == null) {
            mDWContext.mUTAdapter = new UTAnalyticsAdapter();
        }

        if (param.mDWAlarmAdapter == null) {
            mDWContext.mDWAlarmAdapter = new DefaultAlarmAdapter();
        }

        // Set even when the params supplied an image adapter.
        mDWContext.mDWImageAdapter = new DefaultImageAdapter(mDWContext.getActivity());
    }

}
