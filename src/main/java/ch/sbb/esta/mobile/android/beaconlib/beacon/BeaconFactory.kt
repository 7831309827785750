/*
 * Turns an AltBeacon scan result into the matching library beacon type, testing iBeacon, then
 * Eddystone, then Kontakt, and otherwise returning an UnknownBeacon.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon

import logging.Logger
import org.altbeacon.beacon.Beacon

class BeaconFactory {

    companion object {
        fun create(beacon: Beacon): BaseBeacon {
            try {
                return if (IBeacon.isBeacon(beacon)) {
                    IBeacon.build(beacon)
                } else if (EddystoneBeacon.isBeacon(beacon)) {
                    EddystoneBeacon.build(beacon)
                } else if (KontaktBeacon.isBeacon(beacon)) {
                    KontaktBeacon.build(beacon)
                } else {
                    UnknownBeacon.build(beacon)
                }
            } catch (e: IllegalArgumentException) {
                Logger.log("Error while creating BaseBeacon from beacon: beacon.\nError thrown: ${e.message}")
                return UnknownBeacon.build(beacon)
            }
        }
    }
}
