/*
 * Telemetry base that keeps its provider in a transient field.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry

abstract class Tlm(@Transient val provider: TlmProvider)
