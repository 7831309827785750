/*
 * Describes a region by id, with optional UUID identifiers and an optional Bluetooth address,
 * parsed from a map by fromMap.
 */
package ch.sbb.beacon_lib_plugin

import java.util.UUID

data class RegionConfig(
    val uniqueId: String,
    val identifiers: Array<UUID>?,
    val bluetoothAddress: String?
) {
    companion object {
        fun fromMap(map: Map<String, Any?>) : RegionConfig {
            val uniqueId = map["uniqueId"] as String
            // Absent or non-list identifiers give null, and a malformed UUID string makes
            // UUID.fromString throw.
            val identifiers = map["identifiers"] as? List<String>
            val identifierUIDs = identifiers?.map {
                UUID.fromString(it)
            }?.toTypedArray()
            val bluetoothAddress = map["bluetoothAddress"] as? String
            return RegionConfig(uniqueId, identifierUIDs, bluetoothAddress)
        }
    }
}
