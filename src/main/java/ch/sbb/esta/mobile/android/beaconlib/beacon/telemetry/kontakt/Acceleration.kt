/*
 * Holds three acceleration axis readings, each stored as text.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt

data class Acceleration(val x: String, val y: String, val z: String)
