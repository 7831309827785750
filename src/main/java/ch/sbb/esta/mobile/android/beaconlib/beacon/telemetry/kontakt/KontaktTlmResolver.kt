/*
 * Decodes Kontakt telemetry from a raw BLE scan record into a KontaktTelemetry object.
 * decodeTelemetry first splits the record into length-type-data structures and stores them in a
 * map keyed by FrameDataType; service data and manufacturer data are kept only when a known prefix
 * matches. If the scan-response service data carries the telemetry identifier after its two prefix
 * bytes, parse walks the length-prefixed fields that follow. It fills the result through one
 * private extension per field identifier. Any exception on the way makes decodeTelemetry return
 * null.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt

import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt.ConversionUtils.Companion.asInt
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt.ConversionUtils.Companion.asIntFromLittleEndianBytes
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt.ConversionUtils.Companion.doesArrayBeginWith
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt.ConversionUtils.Companion.extractSubdata

class KontaktTlmResolver {
    companion object {
        private const val PDI_SERVICE_UUID_MSB: Byte = 0x6A
        private const val PDI_SERVICE_UUID_LSB = 0xFE.toByte()
        private const val D00D_SERVICE_UUID_MSB: Byte = 0x0D
        private const val D00D_SERVICE_UUID_LSB = 0xD0.toByte()
        private val MANUFACTURER_DATA_IBEACON_PREFIX = byteArrayOf(0x4C.toByte(), 0x00, 0x02, 0x15)
        private val ACCELEROMETER_MANUFACTURER_DATA_PREFIX = byteArrayOf(0xFD.toByte())
        private val EDDYSTONE_PACKET_SERVICE_DATA_TYPE_PREFIX = byteArrayOf(0xAA.toByte(), 0xFE.toByte())// Eddystone UUID
        private val SCAN_RESPONSE_D00D_PREFIX = byteArrayOf(D00D_SERVICE_UUID_MSB, D00D_SERVICE_UUID_LSB)// D00D
        private val SCAN_RESPONSE_PDI_PREFIX = byteArrayOf(PDI_SERVICE_UUID_MSB, PDI_SERVICE_UUID_LSB)// Kontakt.io UUID
        /**
         * Service data bytes 0 and 1 are the matched prefix and byte 2 is the payload identifier,
         * so telemetry fields start at index 3.
         */
        private const val FIELDS_PAYLOAD_OFFSET = 3

        fun decodeTelemetry(scanRecord: ByteArray, address: String): KontaktTelemetry? {
            val recordMap = HashMap<FrameDataType, ByteArray>()
            extractFrameData(scanRecord, recordMap)

            val serviceData = recordMap[FrameDataType.SCAN_RESPONSE_SERVICE_DATA]
            try {
                // A missing map entry throws on the !! and data shorter than three bytes throws on
                // the index; both reach the catch and give null.
                if (serviceData!![2] == KONTAKT_IO_TELEMETRY_PAYLOAD_IDENTIFIER) {
                    return resolve(recordMap, address)
                }
            } catch (e: Exception) {
                // Missing or malformed telemetry data yields no result
            }
            return null
        }

        @Suppress("SameParameterValue")
        private fun extractFrameData(bytes: ByteArray, recordMap: MutableMap<FrameDataType, ByteArray>) {
            // Each structure is one length byte counting the type byte plus the data, then the
            // type byte, then length minus one data bytes; e.g. 03 16 6A FE gives type 0x16 with
            // data 6A FE.
            var currentPosition = 0
            while (currentPosition < bytes.size) {
                val fieldLength = bytes[currentPosition++]
                // The length is a signed Byte, so zero or any value from 0x80 up stops parsing, as
                // does a length byte with nothing after it.
                if (fieldLength.toInt() <= 0 || currentPosition >= bytes.size) {
                    break
                }
                val fieldType = bytes[currentPosition++].asInt()
                if (fieldType == 0) {
                    break
                }
                // Stops instead of copying past the end when the declared data overruns the
                // record.
                if (currentPosition + fieldLength - 1 > bytes.size) {
                    break
                }
                val data = bytes.copyOfRange(currentPosition, currentPosition + fieldLength - 1)
                val frame = FrameDataType.fromByte(fieldType)

                // Unknown types are skipped, and a later structure of the same type overwrites an
                // earlier one in the map.
                when {
                    frame.isServiceData() -> extractServiceData(recordMap, data)
                    frame.isManufacturerSpecificData() -> extractManufacturerSpecificData(recordMap, data)
                    frame != FrameDataType.UNKNOWN -> recordMap[frame] = data
                }
                // Skips the data bytes just copied so the next pass reads the next length byte.
                currentPosition += fieldLength - 1
            }
        }

        private fun extractManufacturerSpecificData(frames: MutableMap<FrameDataType, ByteArray>, data: ByteArray) {
            val frameType = when {
                data.doesArrayBeginWith(MANUFACTURER_DATA_IBEACON_PREFIX) -> FrameDataType.IBEACON_MANUFACTURER_SPECIFIC_DATA
                data.doesArrayBeginWith(ACCELEROMETER_MANUFACTURER_DATA_PREFIX) -> FrameDataType.ACCELEROMETER_BEACON_MANUFACTURER_SPECIFIC_DATA
                else -> return
            }
            frames[frameType] = data
        }

        private fun extractServiceData(frames: MutableMap<FrameDataType, ByteArray>, data: ByteArray) {
            val frameType = when {
                // Both the D00D and the Kontakt.io prefixes map to the same key, so whichever
                // comes later in the record wins.
                data.doesArrayBeginWith(SCAN_RESPONSE_D00D_PREFIX) ||
                        data.doesArrayBeginWith(SCAN_RESPONSE_PDI_PREFIX) -> FrameDataType.SCAN_RESPONSE_SERVICE_DATA
                data.doesArrayBeginWith(EDDYSTONE_PACKET_SERVICE_DATA_TYPE_PREFIX) -> FrameDataType.EDDYSTONE_PACKET_SERVICE_DATA
                else -> return
            }
            frames[frameType] = data
        }

        private fun getServiceData(scanRecord: Map<FrameDataType, ByteArray>): ByteArray? {
            return scanRecord[FrameDataType.SCAN_RESPONSE_SERVICE_DATA]
        }

        /**
         * When reached from decodeTelemetry, the !! cannot fail because that entry was already
         * read and indexed there.
         */
        private fun resolve(payload: Map<FrameDataType, ByteArray>, address: String): KontaktTelemetry {
            val serviceData = getServiceData(payload)
            return parse(serviceData!!, address)
        }

        /**
         * Each field is one length byte followed by that many bytes, the first being the field
         * identifier; e.g. 06 01 t0 t1 t2 t3 b yields a six-byte field with id 1, which passes the
         * size check and sets timestamp and battery.
         */
        fun parse(packet: ByteArray, address: String): KontaktTelemetry {
            var telemetryFields = packet.extractSubdata(FIELDS_PAYLOAD_OFFSET, packet.size - FIELDS_PAYLOAD_OFFSET)
            return KontaktTelemetry(address).apply {
                // The loop ends when no bytes remain, or when extractSubdata returns null for the
                // next field or the remainder.
                while (telemetryFields != null && telemetryFields!!.isNotEmpty()) {
                    val nextBlock = ((telemetryFields?.get(0)?.asInt() ?: break) + 1)
                    val field = telemetryFields?.extractSubdata(1, nextBlock - 1) ?: break

                    val id = field[0]
                    // Size checks guard the fixed indices each resolver reads; a field that is too
                    // short or has an unknown id is skipped but still consumed.
                    if (id == BASIC_SYSTEM_HEALTH_IDENTIFIER && field.size >= BASIC_SYSTEM_HEALTH_FIELD_LENGTH) {
                        resolveBasicSystemHealth(field)
                    }
                    if (id == ACCELEROMETER_IDENTIFIER && field.size >= ACCELEROMETER_FIELD_LENGTH) {
                        resolveAccelerometerData(field)
                    }
                    if (id == SCANNING_IDENTIFIER && field.size >= SCANNING_FIELD_LENGTH) {
                        resolveScanningData(field)
                    }
                    if (id == MORE_SYSTEM_HEALTH_IDENTIFIER && field.size >= MORE_SYSTEM_HEALTH_FIELD_LENGTH) {
                        resolveMoreSystemHealth(field)
                    }
                    if (id == SENSORS_IDENTIFIER && field.size >= SENSORS_FIELD_LENGTH) {
                        resolveSensors(field)
                    }
                    // Advances past the length byte and the field, e.g. by 7 for a six-byte field.
                    telemetryFields = telemetryFields?.extractSubdata(field.size + 1, telemetryFields!!.size - (field.size + 1))
                }
            }
        }

        private fun KontaktTelemetry.resolveBasicSystemHealth(field: ByteArray) {
            // Bytes 1 to 4 hold the beacon timestamp in little-endian order.
            val timestamp = field.extractSubdata(1, 4).asIntFromLittleEndianBytes()
            this.timestamp = timestamp
            // The offset is the local clock in seconds minus the beacon time, e.g. 1000 - 400 =
            // 600 seconds.
            this.timestampOffset = System.currentTimeMillis() / 1000 - timestamp
            batteryLevel = field[5].asInt()
        }

        private fun KontaktTelemetry.resolveMoreSystemHealth(field: ByteArray) {
            // Overwrites any timestamp set by a basic health field earlier in the same packet but
            // leaves timestampOffset unchanged.
            timestamp = field.extractSubdata(1, 4).asIntFromLittleEndianBytes()
            uptime = field.extractSubdata(5, 2).asIntFromLittleEndianBytes()
            systemLoad = field[7].asInt()
        }

        private fun KontaktTelemetry.resolveScanningData(field: ByteArray) {
            bleScans = field[1].asInt()
            wifiScans = field[2].asInt()
            bleDevices = field.extractSubdata(3, 2).asIntFromLittleEndianBytes()
        }

        private fun KontaktTelemetry.resolveSensors(field: ByteArray) {
            lightSensor = field[1].asInt()
            // Temperature uses the signed Byte.toInt(), so 0xFF reads as -1.
            temperature = field[2].toInt()
        }

        private fun KontaktTelemetry.resolveAccelerometerData(field: ByteArray) {
            sensitivity = field[1].asInt()
            // Bytes 2 to 4 become the acceleration; if extractSubdata gives null, acceleration is
            // set to null.
            acceleration = field.extractSubdata(2, 3)?.toAcceleration()
            lastDoubleTap = field.extractSubdata(5, 2).asIntFromLittleEndianBytes()
            lastThreshold = field.extractSubdata(7, 2).asIntFromLittleEndianBytes()
        }

        /**
         * Field lengths are minimum sizes counted from the identifier byte and are checked in
         * parse before the matching resolver reads fixed indices. SCANNING_IDENTIFIER shares the
         * value 0x03 with the payload identifier but is matched at a different position.
         */
        private const val ACCELEROMETER_FIELD_LENGTH = 9
        private const val ACCELEROMETER_IDENTIFIER = 0x02.toByte()
        private const val BASIC_SYSTEM_HEALTH_FIELD_LENGTH = 6
        private const val BASIC_SYSTEM_HEALTH_IDENTIFIER = 0x01.toByte()
        private const val KONTAKT_IO_TELEMETRY_PAYLOAD_IDENTIFIER = 0x03.toByte()
        private const val MORE_SYSTEM_HEALTH_FIELD_LENGTH = 10
        private const val MORE_SYSTEM_HEALTH_IDENTIFIER = 0x04.toByte()
        private const val SCANNING_FIELD_LENGTH = 0x05
        private const val SCANNING_IDENTIFIER = 0x03.toByte()
        private const val SENSORS_FIELD_LENGTH = 3
        private const val SENSORS_IDENTIFIER = 0x05.toByte()
    }
}
