/*
 * Models a Kontakt.io beacon whose bytes supply a uid, firmware version and battery level, while
 * its Bluetooth name carries a UIC wagon mark and a location code. build checks for the
 * identifier, three data fields and a name of at least 15 characters before splitting them up, and
 * equality rests on uid alone.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon

import java.nio.charset.Charset

import org.altbeacon.beacon.Beacon

class KontaktBeacon(
    val uid: String,
    val firmwareVersionMajor: Int,
    val firmwareVersionMinor: Int,
    val batteryLevel: Int,
    val rssi: Int,
    val name: String,
    val uic: Uic,
    val beaconLocation: String,
    val address: String,
    distance: Double,
    firstCycleDetectionTimestamp: Long,
    lastCycleDetectionTimestamp: Long
) : BaseBeacon(distance, firstCycleDetectionTimestamp, lastCycleDetectionTimestamp) {

    companion object {
        private const val TypeCode = 2
        const val Manufacturer = 0xFE6A
        private const val ServiceUuid = 0xFE6A

        /**
         * Layout: service UUID fe6a in bytes 0-1, type byte 02 at byte 2, data bytes 4, 5 and 6
         * (firmware major, firmware minor, battery), power at byte 7, and a variable-length
         * identifier from byte 8 to 15.
         */
        const val BeaconLayout: String = "s:0-1=fe6a,m:2-2=02,p:7-7,i:8-15v,d:4-4,d:5-5,d:6-6"

        fun build(beacon: Beacon): KontaktBeacon {
            val dataFields = beacon.dataFields
            if (beacon.id1 == null || dataFields == null || dataFields.size < 3) {
                throw IllegalArgumentException("Beacon is missing ID or data fields for KontaktBeacon. Source: $beacon")
            }
            // The name must be at least 15 characters long because characters 0-11 and 12-14 are
            // cut out below.
            if (beacon.bluetoothName == null || beacon.bluetoothName.length < 15) {
                throw IllegalArgumentException("Invalid Bluetooth name for Kontakt.io beacon: ${beacon.bluetoothName}")
            }
            return KontaktBeacon(
                beacon.id1.toByteArray().toString(Charset.forName("UTF-8")),
                dataFields[0].toInt(), //firmwareVersionMajor
                dataFields[1].toInt(), //firmwareVersionMinor
                dataFields[2].toInt(), //batteryLevel
                beacon.rssi,
                beacon.bluetoothName, //name
                Uic(beacon.bluetoothName.substring(0, 12)), //uicIdentification
                beacon.bluetoothName.substring(12, 15), //beaconLocation
                beacon.bluetoothAddress, // mac
                beacon.distance,
                beacon.firstCycleDetectionTimestamp,
                beacon.lastCycleDetectionTimestamp
            )
        }

        fun isBeacon(beacon: Beacon): Boolean {
            return (beacon.manufacturer == Manufacturer
                    && beacon.beaconTypeCode == TypeCode
                    && beacon.serviceUuid == ServiceUuid)
        }
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false
        val that = other as KontaktBeacon
        return uid == that.uid
    }

    override fun hashCode(): Int {
        return uid.hashCode()
    }

    override fun toString(): String {
        return "KontaktBeacon(" +
                "uid='$uid', " +
                "firmwareVersionMajor=$firmwareVersionMajor, " +
                "firmwareVersionMinor=$firmwareVersionMinor, " +
                "batteryLevel=$batteryLevel, " +
                "rssi=$rssi, " +
                "uic=$uic, " +
                "beaconLocation='$beaconLocation', " +
                "${super.toString()})"
    }
}
