/*
 * Parses iBeacon frames with the IBeacon layout and manufacturer code, and passes each
 * successfully parsed beacon to a replaceable watch-dog callback. BeaconScanner attaches a
 * callback while ranging and clears it on stop.
 */
package app.beacon.scan

import android.bluetooth.BluetoothDevice

import ch.sbb.esta.mobile.android.beaconlib.beacon.IBeacon
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.FrameForWatchDog
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.WatchDogCallback

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconParser

/**
 * We require our own parser for iBeacons in order to get the watch dog relevant information.
 */
class IBeaconParser : BeaconParser(), FrameForWatchDog.BeaconForWatchDog {
    /**
     * While null, parsing works as in BeaconParser and reports are dropped.
     */
    private var watchDogCallback: WatchDogCallback? = null
    init {
        setBeaconLayout(IBeacon.BeaconLayout)
        setHardwareAssistManufacturerCodes(intArrayOf(IBeacon.Manufacturer))
    }

    override fun addWatchDogCallback(watchDogCallback: WatchDogCallback) {
        this.watchDogCallback = watchDogCallback
    }

    override fun fromScanData(scanData: ByteArray, rssi: Int, device: BluetoothDevice?, timestampMs: Long): Beacon? {
        // Only non-null results are reported; a frame the layout rejects yields null and no
        // report.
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
}
