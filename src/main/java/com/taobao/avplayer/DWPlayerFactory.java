/*
 * Builds DWPlayerBase players with default adapters. Loading the class sets shared globals: a new
 * player config, Hiv and network-speed adapters, and a default config adapter only if none exists.
 * Builder records the application from the first activity it sees, and build passes its params to
 * the package-private constructor. initAdapters fills each adapter slot the params left null and
 * always replaces five others.
 */
package com.taobao.avplayer;

import android.app.Activity;

import com.taobao.avplayer.component.NetworkInfoProvider;
import com.taobao.avplayer.hiv.HivAdapter;
import com.taobao.avplayer.utils.DWSystemUtils;

public class DWPlayerFactory extends DWPlayerBase {

    static {
        DWPlayerConfig mConfig = new DWPlayerConfig();
        com.taobao.avplayer.DWGlobalConfig.sPlayerConfig = mConfig;
        com.taobao.avplayer.DWGlobalConfig.sHivAdapter = new HivAdapter();
        com.taobao.avplayer.DWGlobalConfig.sNetworkSpeedProvider = new NetworkMeasureAdapter();
        // Kept if set before this class loads; the three globals above are always overwritten.
        if (DWGlobalConfig.sConfigAdapter == null) {
            DWGlobalConfig.sConfigAdapter = new DefaultConfigAdapter();
        }
    }

    public static class Builder extends DWPlayerBase.Builder {

        public Builder(Activity activity) {
            super(activity);
            // Only the first builder sets the two application holders; later activities leave them
            // unchanged.
            if (DWSystemUtils.sApplication == null) {
                DWSystemUtils.sApplication = activity.getApplication();
                com.taobao.media.MediaSystemUtils.sApplication = activity.getApplication();

            }
        }

        @Override
        public DWPlayerBase build() {
            return createPlayer();
        }

        public DWPlayerFactory createPlayer() {
          return new DWPlayerFactory(mParam);
        }
    }

  DWPlayerFactory(DWPlayerBase.Params param) {
        super(param);
    }

    // fills in default adapters for those the caller did not provide
    @Override
    protected void initAdapters(DWPlayerBase.Params param) {
        // Null params install nothing, not even the five always-set adapters below.
        if (param == null) {
            return;
        }
        if (param.mConfigAdapter == null) {
            // Shares the static-block config adapter rather than creating one per player.
            mDWContext.mConfigAdapter = DWGlobalConfig.sConfigAdapter;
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
        if (param.mFileUploadAdapter == null) {
            mDWContext.mFileUploadAdapter = new DefaultFileUploadAdapter();
        }

        if (param.mNetworkFlowAdapter == null) {
          mDWContext.mNetworkFlowAdapter = new DefaultNetworkFlowAdapter();
        }

        if (param.mDWAlarmAdapter == null) {
            mDWContext.mDWAlarmAdapter = new DefaultAlarmAdapter();
        }

        if (param.mShareAdapter == null) {
            mDWContext.mSharedapter = new SocialShareAdapter();
        }

        if (param.mTlogAdapter == null) {
            mDWContext.mTlogAdapter = new TLogAdapter();
            // The play context gets the log adapter only when this default is created here.
            mDWContext.mPlayContext.mTLogAdapter = mDWContext.mTlogAdapter;
        }

        if (param.mTelecomAdapter == null) {
          mDWContext.mTelecomAdapter = new TelecomAdapter();
        }

        // Set whatever the params hold, replacing any values the context already has.
        mDWContext.mNetworkUtilsAdapter =  new NetworkInfoProvider();
        mDWContext.mDWImageAdapter = new DefaultImageAdapter(mDWContext.getActivity());
        mDWContext.mDWImageLoaderAdapter = new DefaultImageLoaderAdapter();
        mDWContext.setUserInfoAdapter(new UserInfoAdapter());
        mDWContext.setUserLoginAdapter(new UserLoginAdapter());
    }
}
