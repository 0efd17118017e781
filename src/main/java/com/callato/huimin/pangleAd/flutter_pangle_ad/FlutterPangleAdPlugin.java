/*
 * Keeps the engine binding and the current activity. On the first activity attachment for each
 * engine, it registers a platform view factory that builds each view with whichever activity is
 * current at creation. A reattachment after a config change only updates the activity.
 */
package com.callato.huimin.pangleAd.flutter_pangle_ad;

import android.app.Activity;
import android.content.Context;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * The plugin's entry, which the Flutter host loads: attached to an activity, it registers the banner
 * view factory under the view type "flutter_pangle_ad".
 */
public class FlutterPangleAdPlugin implements FlutterPlugin, ActivityAware {

    private FlutterPluginBinding mBinding;
    private Activity mActivity;
    private boolean mFactoryRegistered;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        mBinding = null;
        // Cleared so that a later engine attachment registers the factory again.
        mFactoryRegistered = false;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mActivity = binding.getActivity();
        // Later attachments only swap the activity, which the already registered factory reads.
        if (mFactoryRegistered) {
            return;
        }
        mFactoryRegistered = true;
        // Relies on onAttachedToEngine having run first, since it uses the stored binding.
        mBinding.getPlatformViewRegistry().registerViewFactory("flutter_pangle_ad",
                new PlatformViewFactory(StandardMessageCodec.INSTANCE) {
                    @Override
                    public PlatformView create(Context context, int viewId, Object args) {
                        // mActivity is read for each created view, so views made after a
                        // reattachment get the new activity.
                        return new NativeViewFactory(mActivity).create(context, viewId, args);
                    }
                });
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        // Takes the same path as a first attachment: the activity is replaced and the factory is
        // not registered twice.
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
    }
}
