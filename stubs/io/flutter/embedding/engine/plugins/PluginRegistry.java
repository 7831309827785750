// Stand-in for the Flutter embedding, which is not served: only the members that the app calls,
package io.flutter.embedding.engine.plugins;

public interface PluginRegistry {
    void add(FlutterPlugin plugin);
}
