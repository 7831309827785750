/*
 * Maps a BLE advertising structure type byte to a named kind. The helpers group the kinds that
 * carry manufacturer-specific data or service data.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt

enum class FrameDataType(val identifier: Int) {

    FLAGS_DATA(0x01), IBEACON_MANUFACTURER_SPECIFIC_DATA(0xFF), EDDYSTONE_PACKET_SERVICE_DATA(0x16), EDDYSTONE_FLAGS(
            0x01
    ),
    EDDYSTONE_UUID_LIST(0x03), SCAN_RESPONSE_SERVICE_DATA(0x16), TX_POWER_LEVEL(0x0A), LOCAL_NAME(
            0x09
    ),
    ACCELEROMETER_BEACON_MANUFACTURER_SPECIFIC_DATA(0xFF), UNKNOWN(0x00);

    fun isManufacturerSpecificData() = this == IBEACON_MANUFACTURER_SPECIFIC_DATA || this == ACCELEROMETER_BEACON_MANUFACTURER_SPECIFIC_DATA

    fun isServiceData() = this == EDDYSTONE_PACKET_SERVICE_DATA || this == SCAN_RESPONSE_SERVICE_DATA

    companion object {
        /**
         * Returns the first constant whose identifier matches, so shared identifiers resolve to
         * the earlier constant: 0x01 gives FLAGS_DATA and 0x16 gives
         * EDDYSTONE_PACKET_SERVICE_DATA. Unmatched values give UNKNOWN.
         */
        fun fromByte(input: Int) = values()
                .firstOrNull { input == it.identifier }
                ?: UNKNOWN

    }
}
