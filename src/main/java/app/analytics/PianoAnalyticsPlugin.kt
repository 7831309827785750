/*
 * Connects the "piano_analytics" Flutter method channel to an AnalyticsTracker. Attaching to the
 * engine registers this handler and creates the tracker from the application context. onMethodCall
 * then routes "sendEvents" and "setConfiguration" to the tracker and replies true once the call
 * returns. Any other method name gets notImplemented.
 */
package app.analytics

import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class PianoAnalyticsPlugin : FlutterPlugin, MethodChannel.MethodCallHandler {

    private lateinit var channel: MethodChannel
    private lateinit var analytics: AnalyticsTracker

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "piano_analytics")
        channel.setMethodCallHandler(this)
        analytics = AnalyticsTracker(flutterPluginBinding.applicationContext)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "sendEvents" -> {
                // The arguments must be a non-null list of maps; the !! throws on null before
                // result.success is reached.
                val events = call.arguments<List<HashMap<String, Any>>>()!!
                analytics.sendEvents(events)
                result.success(true)
            }
            "setConfiguration" -> {
                // All three arguments are required; any missing one makes its !! throw before the
                // tracker is configured.
                analytics.configure(
                    call.argument<String>("collectDomain")!!,
                    call.argument<Number>("site")!!.toInt(),
                    call.argument<Boolean>("crashDetection")!!
                )
                result.success(true)
            }
            else -> result.notImplemented()
        }
    }
}
