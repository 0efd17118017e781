package com.callato.huimin.pangleAd.flutter_pangle_ad;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding;

/**
 * The plugin's entry, which the Flutter host loads: attached to an activity, it registers the banner
 * view factory under the view type "flutter_pangle_ad".
 */
public class FlutterPangleAdPlugin implements FlutterPlugin, ActivityAware {

    private FlutterPluginBinding mBinding;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mBinding = binding;
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        mBinding = null;
    }

    @Override
    public void onAttachedToActivity(ActivityPluginBinding binding) {
        mBinding.getPlatformViewRegistry().registerViewFactory("flutter_pangle_ad", new NativeViewFactory(binding.getActivity()));
    }

    @Override
    public void onDetachedFromActivityForConfigChanges() {
    }

    @Override
    public void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding) {
        onAttachedToActivity(binding);
    }

    @Override
    public void onDetachedFromActivity() {
    }
}
