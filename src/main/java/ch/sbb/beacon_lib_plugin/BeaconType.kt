/*
 * Lists the beacon kinds that a scan result can be tagged with.
 */
package ch.sbb.beacon_lib_plugin

enum class BeaconType {
    IBeacon, Kontakt, Eddystone, Unknown
}
