// Stand-in for the Flutter embedding, which is not served: only the members that the app calls,
// no byte encoding is done here.
package io.flutter.plugin.common;

public interface MessageCodec<T> {
}
