// Stand-in for the Flutter embedding, which is not served: only the members that the app calls,
package io.flutter.plugin.platform;

import android.view.View;

public interface PlatformView {
    View getView();

    void dispose();
}
