/*
 * Sealed set of telemetry providers, with Kontakt as its only case.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry

sealed class TlmProvider {
    object Kontakt : TlmProvider()
}
