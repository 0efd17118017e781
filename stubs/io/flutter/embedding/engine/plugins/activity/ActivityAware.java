// Stand-in for the Flutter embedding's ActivityAware (io.flutter.embedding.engine.plugins.activity): a plugin the
// host tells of the activity it is attached to.
package io.flutter.embedding.engine.plugins.activity;

public interface ActivityAware {

    void onAttachedToActivity(ActivityPluginBinding binding);

    void onDetachedFromActivityForConfigChanges();

    void onReattachedToActivityForConfigChanges(ActivityPluginBinding binding);

    void onDetachedFromActivity();
}
