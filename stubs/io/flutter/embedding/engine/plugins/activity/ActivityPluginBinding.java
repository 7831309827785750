// Stand-in for the Flutter embedding, which is not served: only the members that the app calls,
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public interface ActivityPluginBinding {
    Activity getActivity();
}
