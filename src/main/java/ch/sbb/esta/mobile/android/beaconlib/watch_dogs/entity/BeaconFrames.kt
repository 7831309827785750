package ch.sbb.esta.mobile.android.beaconlib.watch_dogs.entity

import ch.sbb.esta.mobile.android.beaconlib.beacon.IBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.KontaktBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt.KontaktTelemetry

/**
 * Data class that bundles decoded iBeacon, Kontakt beacon and Kontakt telemetry frames into one
 * value with generated equality and copy.
 */
data class BeaconFrames(
    val ibeaconFrames: List<IBeacon>,
    val kontaktBeaconFrames: List<KontaktBeacon>,
    val kontaktTelemetryFrames: List<KontaktTelemetry>,
)
