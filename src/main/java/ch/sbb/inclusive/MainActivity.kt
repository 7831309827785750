package ch.sbb.inclusive

import android.content.IntentFilter
import android.os.Bundle
import android.view.WindowManager
import app.crypto.LocationMethodHandler
import app.crypto.LocationSettingsReceiver
import androidx.core.content.ContextCompat
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant

class MainActivity: FlutterActivity(){

    private var flutterEngine: FlutterEngine? = null
    private var notificationPlugin: LocationMethodHandler? = null

    private val stateReceiver= LocationSettingsReceiver()

    // register the plugins and push the current location and bluetooth state
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
        notificationPlugin = LocationMethodHandler(flutterEngine, context, stateReceiver)
        // Initial states are pushed here because the broadcasts registered in onCreate only report
        // later changes.
        stateReceiver.notifyLocationState(context);
        stateReceiver.notifyBluetoothState();
        this.flutterEngine = flutterEngine;
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState);

        //overwrite status bar color
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window.statusBarColor =
        ContextCompat.getColor(this, R.color.almostTransparentRed)
            val filter =  IntentFilter().apply{
            addAction("android.location.PROVIDERS_CHANGED")
            addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        }
        // This stays registered until cleanUpFlutterEngine unregisters it, matching the one
        // registration per onCreate.
        registerReceiver(stateReceiver, filter)
    }


    override fun onResume() {
        super.onResume()

        // Clean up previous reference, if any.
        notificationPlugin?.dispose()

        // A fresh handler is built on each resume after the old one is disposed.
        // configureFlutterEngine must already have set flutterEngine, or the !! throws.
        notificationPlugin = LocationMethodHandler(
            flutterEngine!!,
                context,
            stateReceiver
        )

        // notificationHandled is set only when the Dart side answers with success. A failed or
        // unanswered call is sent again on the next resume.
        if (intent?.action == "SELECT_NOTIFICATION" && !notificationHandled) {
            val payload = intent?.extras?.getString("payload")
            val channel = notificationPlugin?.channel
            channel?.invokeMethod("from_notification", payload, object: MethodChannel.Result{
                override fun notImplemented(){
                }

                override fun success(result: Any?) {
                    notificationHandled = true
                }

                override fun error(errorCode: String,  message: String?, details: Any?) {

                }

            })

        }

    }

    override fun cleanUpFlutterEngine(flutterEngine: FlutterEngine) {
        //remove the plugins and unregister observers
        notificationPlugin?.dispose()
        unregisterReceiver(stateReceiver)
        super.cleanUpFlutterEngine(flutterEngine)
    }

    private var notificationHandled = false


}
