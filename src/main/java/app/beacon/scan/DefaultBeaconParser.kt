/*
 * Configures an AltBeacon parser with the Eddystone layout at construction, so it matches those
 * frames.
 */
package app.beacon.scan

import ch.sbb.esta.mobile.android.beaconlib.beacon.EddystoneBeacon

import org.altbeacon.beacon.BeaconParser

/**
 * Parser for Eddystone frames.
 */
class DefaultBeaconParser : BeaconParser() {
    init {
        setBeaconLayout(EddystoneBeacon.BeaconLayout)
    }
}
