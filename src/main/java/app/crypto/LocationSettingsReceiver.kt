/*
 * Turns system broadcasts about location providers and Bluetooth into calls on three externally
 * assigned listeners, each skipped while null. notifyLocationState reads the GPS and network
 * providers and reports them to the location listener, then the network listener.
 * notifyBluetoothState reads the default adapter. Callers can invoke both directly to push the
 * current state on demand.
 */
package app.crypto

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager

class LocationSettingsReceiver: BroadcastReceiver() {
    var locationListener: ((Boolean) -> Unit)? = null
    var networkListener: ((Boolean) -> Unit)? = null
    var bluetoothListener: ((Boolean) -> Unit)? = null

    @SuppressLint("MissingPermission")
    fun notifyBluetoothState() = bluetoothListener?.invoke(BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false)

    fun notifyLocationState(it: Context) {
        val locationManager = it.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        val isGpsEnabled =  locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val isNetworkEnabled =  locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
        locationListener?.invoke(isGpsEnabled)
        networkListener?.invoke(isNetworkEnabled)
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        when {
            intent?.action == LocationManager.PROVIDERS_CHANGED_ACTION -> context?.let {
                notifyLocationState(it)
            }
            intent?.action == BluetoothAdapter.ACTION_STATE_CHANGED -> notifyBluetoothState()
        }
    }
}
