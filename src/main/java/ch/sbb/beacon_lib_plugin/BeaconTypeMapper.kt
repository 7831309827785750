/*
 * Turns a beacon type name from Dart into a BeaconType. Matching is exact and case-sensitive, and
 * null or any other string gives Unknown.
 */
package ch.sbb.beacon_lib_plugin

internal class BeaconTypeMapper {
    companion object {
        fun parse(value: String?): BeaconType {
            return when (value) {
                "IBeacon" -> BeaconType.IBeacon
                "Eddystone" -> BeaconType.Eddystone
                "Kontakt" -> BeaconType.Kontakt
                else -> BeaconType.Unknown
            }
        }
    }
}
