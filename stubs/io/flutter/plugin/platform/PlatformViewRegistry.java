// Stand-in for the Flutter embedding, which is not served: only the members that the app calls,
package io.flutter.plugin.platform;

public interface PlatformViewRegistry {
    boolean registerViewFactory(String viewTypeId, PlatformViewFactory factory);
}
