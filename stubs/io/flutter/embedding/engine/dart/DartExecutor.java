// Stand-in for the Flutter embedding, which is not served: only the members that the app calls,
// plus a Dart side that a run can drive: send a method call to a channel and read the reply, and
// read (and answer) what the app invoked on a channel. Calls are passed as objects, with no codec.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final List<Invocation> invocations = new ArrayList<>();

    @Override
    public void setMethodCallHandler(String channel, MethodChannel.MethodCallHandler handler) {
        if (handler == null) {
            handlers.remove(channel);
        } else {
            handlers.put(channel, handler);
        }
    }

    @Override
    public void invokeMethod(String channel, MethodCall call, MethodChannel.Result result) {
        System.out.println("dart <- " + channel + ": " + call.method + " " + call.arguments);
        // The call is only recorded, and nothing answers result until a run does, whereas Flutter
        // would deliver the call to Dart.
        invocations.add(new Invocation(channel, call, result));
    }

    /**
     * Dart side: calls method on the app's handler of channel. A channel without one answers not
     * implemented, and an exception thrown by the handler becomes an "error" reply, as in Flutter.
     */
    public Reply send(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            try {
                handler.onMethodCall(new MethodCall(method, arguments), reply);
            } catch (RuntimeException e) {
                // Flutter also passes the exception's stack trace as the error details, but here
                // they are null.
                reply.error("error", e.getMessage(), null);
            }
        }
        System.out.println("dart -> " + channel + ": " + method + " " + arguments + " = " + reply);
        return reply;
    }

    /** Dart side: what the app invoked on channel, oldest first. */
    public List<Invocation> invocations(String channel) {
        List<Invocation> result = new ArrayList<>();
        for (Invocation invocation : invocations) {
            if (invocation.channel.equals(channel)) {
                result.add(invocation);
            }
        }
        return result;
    }

    /** A call from the app; result is null unless the app waits for an answer. */
    public static final class Invocation {
        public final String channel;
        public final String method;
        public final Object arguments;
        public final MethodChannel.Result result;

        Invocation(String channel, MethodCall call, MethodChannel.Result result) {
            this.channel = channel;
            this.method = call.method;
            this.arguments = call.arguments;
            this.result = result;
        }
    }

    /** The answers that the app gave to one call. */
    public static final class Reply implements MethodChannel.Result {
        public int count;
        public Object value;
        public String errorCode;
        public boolean notImplemented;

        @Override
        public void success(Object result) {
            // Repeated replies are counted and the last one is kept, whereas Flutter throws
            // IllegalStateException on a second reply.
            count++;
            value = result;
        }

        @Override
        public void error(String errorCode, String errorMessage, Object errorDetails) {
            count++;
            this.errorCode = errorCode;
        }

        @Override
        public void notImplemented() {
            count++;
            notImplemented = true;
        }

        @Override
        public String toString() {
            return count == 0 ? "(no reply)" : notImplemented ? "(not implemented)" : errorCode != null ? "error " + errorCode : String.valueOf(value);
        }
    }
}
