package ch.sbb.inclusive

import android.content.IntentFilter
import android.os.Bundle
import android.view.WindowManager
import app.crypto.LocationMethodHandler
import app.crypto.LocationSettingsReceiver
import d0.a_2
import ga.k_2
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugins.GeneratedPluginRegistrant
import s9.d_2

class MainActivity: d_2(){

    private var flutterEngine: FlutterEngine? = null
    private var notificationPlugin: LocationMethodHandler? = null

    private val stateReceiver= LocationSettingsReceiver()

    // register the plugins and push the current location and bluetooth state
    override fun A(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)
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
        a_2.c(this, R.color.almostTransparentRed)
            val filter =  IntentFilter().apply{
            addAction("android.location.PROVIDERS_CHANGED")
            addAction("android.bluetooth.adapter.action.STATE_CHANGED")
        }
        // This stays registered until p unregisters it, matching the one registration per
        // onCreate.
        registerReceiver(stateReceiver, filter)
    }


    override fun onResume() {
        super.onResume()

        // Clean up previous reference, if any.
        notificationPlugin?.dispose()

        // A fresh handler is built on each resume after the old one is disposed. A must already
        // have set flutterEngine, or the !! throws.
        notificationPlugin = LocationMethodHandler(
            flutterEngine!!,
                c(),
            stateReceiver
        )

        // notificationHandled is set only when the Dart side answers with success. A failed or
        // unanswered call is sent again on the next resume.
        if (intent?.action == "SELECT_NOTIFICATION" && !notificationHandled) {
            val payload = intent?.extras?.getString("payload")
            val channel = notificationPlugin?.getChannel()
            channel?.d("from_notification", payload, object: k_2.d_2{
                override fun c(){
                }

                override fun a(result: Any?) {
                    notificationHandled = true
                }

                override fun b(errorCode: String,  message: String?, details: Any?) {

                }

            })

        }

    }

    override fun p(flutterEngine: FlutterEngine) {
        //remove the plugins and unregister observers
        notificationPlugin?.dispose()
        unregisterReceiver(stateReceiver)
        super.p(flutterEngine)
    }

    private var notificationHandled = false


}
