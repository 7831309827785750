/*
 * Mutable record of one Kontakt beacon's telemetry readings. It is identified by the address
 * passed at construction and is tagged with the Kontakt provider through the Tlm base.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt

import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.Tlm
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.TlmProvider

/**
 * Only address is required, and every other reading starts at zero or null. equals, hashCode and
 * copy use these constructor fields but not the inherited provider, so changing a var alters the
 * hash.
 */
data class KontaktTelemetry(val address: String,
                            var timestamp: Int = 0,
                            var timestampOffset: Long = 0,
                            var batteryLevel: Int = 0,
                            var uptime: Int = 0,
                            var systemLoad: Int = 0,
                            var sensitivity: Int = 0,
                            var acceleration: Acceleration? = null,
                            var lastDoubleTap: Int = 0,
                            var lastThreshold: Int = 0,
                            var lightSensor: Int = 0,
                            var temperature: Int = 0,
                            var bleScans: Int = 0,
                            var wifiScans: Int = 0,
                            var bleDevices: Int = 0) : Tlm(TlmProvider.Kontakt)
