/*
 * Models an iBeacon whose identity is the uuid, major and minor triple; a scan result qualifies by
 * manufacturer 0x4C and type code 0x215, and build copies its three identifiers as strings along
 * with the signal data.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon

import org.altbeacon.beacon.Beacon

class IBeacon(
    val uuid: String,
    val major: String,
    val minor: String,
    val rssi: Int,
    val tx: Int,
    val address: String,
    distance: Double,
    firstCycleDetectionTimestamp: Long,
    lastCycleDetectionTimestamp: Long
) : BaseBeacon(distance, firstCycleDetectionTimestamp, lastCycleDetectionTimestamp) {

    companion object {
        private const val TypeCode = 0x215
        const val Manufacturer = 0x4C
        /**
         * Layout: type code 0215 in bytes 2-3, then three identifiers of 16, 2 and 2 bytes (uuid,
         * major, minor) and a power byte at 24.
         */
        const val BeaconLayout: String = "m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24"

        fun build(beacon: Beacon): IBeacon {
            // All three identifiers are required; a missing one raises IllegalArgumentException,
            // which BeaconFactory turns into an UnknownBeacon.
            if (beacon.id1 == null || beacon.id2 == null || beacon.id3 == null) {
                throw IllegalArgumentException("Beacon is missing ID fields for iBeacon. Source: $beacon")
            }
            return IBeacon(
                beacon.id1.toString(),
                beacon.id2.toString(),
                beacon.id3.toString(),
                beacon.rssi,
                beacon.txPower,
                beacon.bluetoothAddress,
                beacon.distance,
                beacon.firstCycleDetectionTimestamp,
                beacon.lastCycleDetectionTimestamp
            )
        }

        fun isBeacon(beacon: Beacon): Boolean {
            // Unlike the Eddystone and Kontakt checks, no service UUID is compared here.
            return (beacon.manufacturer == Manufacturer
                    && beacon.beaconTypeCode == TypeCode)
        }
    }

    /**
     * rssi, tx and address are ignored, so repeated sightings of the same beacon are equal;
     * hashCode uses the same three fields to stay consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val beacon = other as IBeacon
        if (uuid != beacon.uuid) return false
        if (major != beacon.major) return false
        if (minor != beacon.minor) return false
        return true
    }

    override fun hashCode(): Int {
        var result = uuid.hashCode()
        result = 31 * result + major.hashCode()
        result = 31 * result + minor.hashCode()
        return result
    }

    override fun toString(): String {
        return "IBeacon(uuid='$uuid', major='$major', minor='$minor', rssi='$rssi', tx='$tx', ${super.toString()})"
    }
}
