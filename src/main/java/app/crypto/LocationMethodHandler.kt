package app.crypto

import android.content.Context
import android.view.accessibility.AccessibilityManager
import auth.jwt.ClientAssertion
import c0.d1_2
import d0.a_2
import ga.j_2
import ga.k_2
import io.flutter.embedding.engine.FlutterEngine

class LocationMethodHandler(flutterEngine: FlutterEngine, val context: Context, val locationSettingsReceiver: LocationSettingsReceiver) :
    k_2.c_2 {

    var channel: k_2? = k_2(flutterEngine.i(), "inclusive_channel").also {
        it.e(this)
    }
        private set

    /**
     * The listeners read channel at call time, so once dispose() clears it, receiver events are
     * dropped.
     */
    init {
        locationSettingsReceiver.locationListener = {
            channel?.c("location_enabled_changed", it)
        }

        locationSettingsReceiver.networkListener = {
            channel?.c("network_enabled_changed", it)
        }

        locationSettingsReceiver.bluetoothListener = {
            channel?.c("bluetooth_enabled_changed", it)
        }
    }

    fun dispose() {
        channel?.e(null)
        channel = null
    }

    override fun onMethodCall(call: j_2, result: k_2.d_2) {
        // A call whose action is null returns without touching result.
        val action = call.a ?: return
        // Built as lambdas so only the matching action's query runs.
        val isTalkBackActivated: () -> Boolean = {
            a_2.i(context, AccessibilityManager::class.java)?.isEnabled ?: false
        }

        val getNotificationsEnabled: () -> Boolean = {
            d1_2.f(context.applicationContext).a()
        }
        // An unrecognised action returns before result.a is reached.
        result.a(
            when (action) {
                "isTalkBackActivated" -> isTalkBackActivated()
                "getNotificationsEnabled" -> getNotificationsEnabled()
                "checkSensorState" ->  {
                    // Sensor states reach Flutter through the receiver's listeners; the direct
                    // reply is null.
                    locationSettingsReceiver.notifyLocationState(context)
                    locationSettingsReceiver.notifyBluetoothState()
                    null
                }
                "getClientAssertion" -> {
                    // A null or non-String argument throws here, before result.a runs.
                    val audience = call.b as String
                    ClientAssertion().buildAssertion(audience)
                }
                else -> return
            }
        )
    }
}
