// Stand-in for the Flutter embedding, which is not served: only the members that the app calls,
// plus the host side: plugin attachment, and creating a platform view as a Dart widget would.
package io.flutter.embedding.engine;

import android.app.Activity;
import android.content.Context;
import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.embedding.engine.plugins.PluginRegistry;
import io.flutter.embedding.engine.plugins.activity.ActivityAware;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FlutterEngine {
    private final DartExecutor dartExecutor = new DartExecutor();
    private final Map<String, PlatformViewFactory> viewFactories = new HashMap<>();
    private final List<FlutterPlugin> attached = new ArrayList<>();
    private final FlutterPlugin.FlutterPluginBinding binding;
    private final PluginRegistry plugins = this::attach;
    private Activity activity;

    public FlutterEngine(Context context) {
        binding = new FlutterPlugin.FlutterPluginBinding(context.getApplicationContext(), dartExecutor,
                (viewTypeId, factory) -> viewFactories.putIfAbsent(viewTypeId, factory) == null);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    public PluginRegistry getPlugins() {
        return plugins;
    }

    private void attach(FlutterPlugin plugin) {
        // A plugin added twice is attached twice here, whereas Flutter's engine ignores a second
        // plugin of an already added class.
        attached.add(plugin);
        plugin.onAttachedToEngine(binding);
        if (activity != null && plugin instanceof ActivityAware) {
            ((ActivityAware) plugin).onAttachedToActivity(() -> activity);
        }
    }

    /** Host side: plugins added from now on that are ActivityAware are attached to this activity. */
    public void attachToActivity(Activity activity) {
        // Only sets the activity, so plugins added earlier stay unattached, whereas Flutter's
        // engine attaches those as well.
        this.activity = activity;
    }

    /** Host side: detaches every plugin, as the engine does when its activity is destroyed. */
    public void destroy() {
        for (FlutterPlugin plugin : attached) {
            if (plugin instanceof ActivityAware) {
                ((ActivityAware) plugin).onDetachedFromActivity();
            }
            plugin.onDetachedFromEngine(binding);
        }
        attached.clear();
        activity = null;
    }

    /** Dart side: creates the platform view registered under viewType, as a platform view widget does. */
    public PlatformView createView(String viewType, int viewId, Object args) {
        return viewFactories.get(viewType).create(activity != null ? activity : binding.getApplicationContext(), viewId, args);
    }
}
