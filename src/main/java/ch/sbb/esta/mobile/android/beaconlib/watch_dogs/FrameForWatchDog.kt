/*
 * Frame sources register a WatchDogCallback and report either TLM frames or AltBeacon Beacon
 * objects to it through the two sub-interfaces.
 */
package ch.sbb.esta.mobile.android.beaconlib.watch_dogs

import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.Tlm
import org.altbeacon.beacon.Beacon

interface FrameForWatchDog {
    fun addWatchDogCallback(callback: WatchDogCallback)
    fun removeWatchDogCallback()

    interface TlmForWatchDog : FrameForWatchDog {
        fun reportTlmToWatchDog(tlm: Tlm)
    }

    interface BeaconForWatchDog : FrameForWatchDog {
        fun reportBeaconToWatchDog(beacon: Beacon)
    }
}
