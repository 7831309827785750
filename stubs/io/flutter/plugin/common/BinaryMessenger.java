// Stand-in for the Flutter embedding, which is not served: only the members that the app calls,
// with method calls passed as objects rather than encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {
    void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler);

    void invokeMethod(String channel, MethodCall call, MethodChannel.Result result);
}
