/*
 * Connects a Flutter method channel to one beacon scanner kept in the companion object. Attaching
 * configures that scanner with the app context, a listener that sends updates back over the
 * channel and a scanner factory. Dart then calls startScanning or stopScanning, and detaching
 * stops the scanner.
 */
package ch.sbb.beacon_lib_plugin

import android.content.Context
import androidx.annotation.NonNull
import app.beacon.BeaconScanManager
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.FlutterPlugin.FlutterPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result

/** BeaconLibPlugin */
class BeaconLibPlugin: FlutterPlugin, MethodCallHandler {

  /**
   * Companion state outlives plugin instances, so every attach and every handler instance uses
   * this same scanner.
   */
  private companion object PluginCompanion {
    val scanner = BeaconScanManager()

    private fun setUpChannel(context: Context, channel: MethodChannel) {
      val beaconsListener = BeaconsListener(channel)
      scanner.configure(
        context = context,
        onBeaconsChangedListener = beaconsListener,
        createScanner = ScanServiceFactory(context)
      )
    }
  }

  override fun onAttachedToEngine(@NonNull flutterPluginBinding: FlutterPluginBinding) {
    val channel = MethodChannel(flutterPluginBinding.binaryMessenger, "beacon_lib_plugin")
    // A fresh instance handles the calls; the scanner is shared through the companion.
    val handler = BeaconLibPlugin()
    // The scanner is configured before the handler is installed, so any startScanning call reaches
    // a scanner that is already configured.
    setUpChannel(flutterPluginBinding.applicationContext, channel)
    channel.setMethodCallHandler(handler)
  }

  override fun onDetachedFromEngine(@NonNull binding: FlutterPluginBinding) {
    scanner.stopScanning()
  }

  override fun onMethodCall(@NonNull call: MethodCall, @NonNull result: Result) {
    if (call.method == "startScanning") {
      // Arguments must be a map; null or any other type makes this cast throw before scanning
      // starts, and no result is sent.
      val config = ScannerConfig.fromMap(call.arguments as Map<String, Any>)
      scanner.startScanning(config)
      result.success(true)
    } else if (call.method == "stopScanning") {
      scanner.stopScanning()
      result.success(true)
    } else {
      result.notImplemented()
    }
  }
}
