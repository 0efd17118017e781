/*
 * Creates native banner views for Flutter's platform-view mechanism, decoding creation arguments
 * with the standard codec and giving each view the activity passed in at construction.
 */
package com.callato.huimin.pangleAd.flutter_pangle_ad;

import android.app.Activity;
import android.content.Context;

import com.callato.huimin.pangleAd.flutter_pangle_ad.ad.BannerAd;

import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

import java.util.Map;

class NativeViewFactory extends PlatformViewFactory {

    private Activity mActivity;

    NativeViewFactory(Activity activity) {
        super(StandardMessageCodec.INSTANCE);
        this.mActivity = activity;
    }

    @Override
    public PlatformView create(Context context, int id, Object args) {
        // Arguments arrive as a map decoded by StandardMessageCodec; the unchecked cast assumes
        // the Dart side sent a map.
        final Map<String, Object> creationParams = (Map<String, Object>) args;
        return new BannerAd(context, id, creationParams,mActivity);
    }
}
