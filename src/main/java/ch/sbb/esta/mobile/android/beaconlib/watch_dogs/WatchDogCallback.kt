package ch.sbb.esta.mobile.android.beaconlib.watch_dogs

import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.Tlm
import org.altbeacon.beacon.Beacon

/**
 * Receives TLM frames and AltBeacon beacons that frame sources report to a watchdog.
 */
interface WatchDogCallback {
    fun reportTlm(tlm: Tlm)
    fun reportBeacon(beacon: Beacon)
}
