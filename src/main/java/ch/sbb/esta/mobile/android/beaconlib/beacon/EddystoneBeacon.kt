/*
 * Models an Eddystone beacon identified by its eid, recognised by service UUID, frame type and
 * manufacturer, and built from a scan result whose first identifier holds the eid.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon

import org.altbeacon.beacon.Beacon

class EddystoneBeacon(
    val address: String,
    val eid: String,
    val rssi: Int,
    distance: Double,
    firstCycleDetectionTimestamp: Long,
    lastCycleDetectionTimestamp: Long
) : BaseBeacon(distance, firstCycleDetectionTimestamp, lastCycleDetectionTimestamp) {

    companion object {

        private const val TypeCode = 0x30
        const val Manufacturer = 0xFEAA
        private const val ServiceUuid = 0xFEAA

        /**
         * Parser layout: service UUID feaa in bytes 0-1, type byte 0x30 at byte 2, power byte at
         * 3, and an eight-byte identifier in bytes 4-11 that becomes id1.
         */
        const val BeaconLayout: String = "s:0-1=feaa,m:2-2=30,p:3-3:-41,i:4-11"

        fun build(beacon: Beacon): EddystoneBeacon {
            if (beacon.id1 == null || beacon.id1.toString().length < 3) {
                throw IllegalArgumentException("Beacon is missing EID field. Source: $beacon")
            }
            return EddystoneBeacon(
                beacon.bluetoothAddress,
                beacon.id1.toString().substring(2),
                beacon.rssi,
                beacon.distance,
                beacon.firstCycleDetectionTimestamp,
                beacon.lastCycleDetectionTimestamp
            )
        }

        fun isBeacon(beacon: Beacon): Boolean {
            // Manufacturer and service UUID share the value 0xFEAA, and all three values must
            // match.
            return (beacon.manufacturer == Manufacturer
                    && beacon.beaconTypeCode == TypeCode
                    && beacon.serviceUuid == ServiceUuid)
        }
    }

    /**
     * Equality and hashCode use only eid, so sightings with different rssi, address or distance
     * compare equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other == null || javaClass != other.javaClass) return false
        val eidBeacon = other as EddystoneBeacon
        return eid == eidBeacon.eid
    }

    override fun hashCode(): Int {
        return eid.hashCode()
    }

    override fun toString(): String {
        return "EddystoneBeacon(eid='$eid', rssi='$rssi', ${super.toString()})"
    }
}
