/*
 * Bridges Flutter method channel "inclusive_channel" to Android state queries. Calls from Dart
 * read accessibility and notification settings, request a sensor-state push or build a client
 * assertion. The receiver's location, network and Bluetooth callbacks are forwarded back to Dart
 * as channel invocations. Those callbacks capture this handler's channel, so after dispose they
 * stay attached but do nothing.
 */
package app.crypto

import android.content.Context
import android.view.accessibility.AccessibilityManager
import auth.jwt.ClientAssertion
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

class LocationMethodHandler(flutterEngine: FlutterEngine, val context: Context, val locationSettingsReceiver: LocationSettingsReceiver) :
    MethodChannel.MethodCallHandler {

    var channel: MethodChannel? = MethodChannel(flutterEngine.dartExecutor, "inclusive_channel").also {
        it.setMethodCallHandler(this)
    }
        private set

    /**
     * Runs after channel is assigned, and each assignment replaces any listener already on the
     * receiver, so a shared receiver forwards only to the most recently constructed handler.
     */
    init {
        locationSettingsReceiver.locationListener = {
            channel?.invokeMethod("location_enabled_changed", it)
        }

        locationSettingsReceiver.networkListener = {
            channel?.invokeMethod("network_enabled_changed", it)
        }

        locationSettingsReceiver.bluetoothListener = {
            channel?.invokeMethod("bluetooth_enabled_changed", it)
        }
    }

    /**
     * Detaching the handler stops Dart calls from arriving, and nulling channel turns the receiver
     * callbacks into no-ops.
     */
    fun dispose() {
        channel?.setMethodCallHandler(null)
        channel = null
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        val action = call.method ?: return
        val isTalkBackActivated: () -> Boolean = {
            ContextCompat.getSystemService(context, AccessibilityManager::class.java)?.isEnabled ?: false
        }

        val getNotificationsEnabled: () -> Boolean = {
            NotificationManagerCompat.from(context.applicationContext).areNotificationsEnabled()
        }
        // An unrecognised action is answered as not implemented.
        result.success(
            when (action) {
                "isTalkBackActivated" -> isTalkBackActivated()
                "getNotificationsEnabled" -> getNotificationsEnabled()
                "checkSensorState" ->  {
                    // The state reaches Dart as separate changed-events, sent synchronously before
                    // the null reply below.
                    locationSettingsReceiver.notifyLocationState(context)
                    locationSettingsReceiver.notifyBluetoothState()
                    null
                }
                "getClientAssertion" -> {
                    // A null or non-String argument throws here, before result.success runs.
                    val audience = call.arguments as String
                    ClientAssertion().buildAssertion(audience)
                }
                else -> return result.notImplemented()
            }
        )
    }
}
