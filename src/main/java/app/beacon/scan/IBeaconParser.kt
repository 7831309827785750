package app.beacon.scan

import android.bluetooth.BluetoothDevice

import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.FrameForWatchDog
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.WatchDogCallback

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconParser

/**
 * We require our own parser for iBeacons in order to get the watch dog relevant information.
 */
class IBeaconParser : BeaconParser(), FrameForWatchDog.BeaconForWatchDog {
    /**
     * Null until a callback is added; while null, parsed beacons are still returned but reported
     * nowhere.
     */
    private var watchDogCallback: WatchDogCallback? = null
    init {
        setBeaconLayout(ALTBEACON_LAYOUT)
        setHardwareAssistManufacturerCodes(intArrayOf(76))
    }

    override fun addWatchDogCallback(watchDogCallback: WatchDogCallback) {
        this.watchDogCallback = watchDogCallback
    }

    override fun fromScanData(scanData: ByteArray, rssi: Int, device: BluetoothDevice?, timestampMs: Long): Beacon? {
        // Only frames the layout accepts are reported; a null result from the parent reaches no
        // watch dog.
        return super.fromScanData(scanData, rssi, device, timestampMs)?.also {
            reportBeaconToWatchDog(it)
        }
    }

    override fun removeWatchDogCallback() {
        this.watchDogCallback = null
    }

    override fun reportBeaconToWatchDog(beacon: Beacon) {
        watchDogCallback?.reportBeacon(beacon)
    }

    companion object {
        private const val ALTBEACON_LAYOUT = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"
    }
}
