/*
 * Pairs a scanned beacon with a type tag, by default derived from its runtime class.
 */
package ch.sbb.beacon_lib_plugin

import ch.sbb.esta.mobile.android.beaconlib.beacon.BaseBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.EddystoneBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.IBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.KontaktBeacon

data class BeaconScanResult(val beacon: BaseBeacon, val beaconType: BeaconType = when(beacon) {
    is IBeacon -> BeaconType.IBeacon
    is KontaktBeacon -> BeaconType.Kontakt
    is EddystoneBeacon -> BeaconType.Eddystone
    else -> BeaconType.Unknown
})
