// Stand-in for the Flutter embedding's ActivityPluginBinding (io.flutter.embedding.engine.plugins.activity): gives
// the activity the host is attached to.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

/**
 * Only the activity; Flutter's binding also registers result and permission listeners.
 */
public interface ActivityPluginBinding {
    Activity getActivity();
}
