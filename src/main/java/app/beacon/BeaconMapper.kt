/*
 * Flattens a beacon scan result into nested maps keyed by strings. scanResultToMap pairs the
 * beacon's map with the beacon type's name, and beaconToMap picks a per-type mapper by runtime
 * type. The Kontakt mapper also nests its Uic as a further map of strings. Beacon values are
 * stored as read, without conversion.
 */
package app.beacon

import ch.sbb.beacon_lib_plugin.BeaconScanResult
import ch.sbb.esta.mobile.android.beaconlib.beacon.BaseBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.EddystoneBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.IBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.KontaktBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.Uic

fun BeaconScanResult.scanResultToMap(): Map<String, Any?> = mapOf<String, Any?>(
    "beacon" to this.beacon.beaconToMap(),
    "beaconType" to this.beaconType.beaconTypeName()
)

/**
 * Beacons of any type other than the three matched map to null, so the result's "beacon" entry can
 * be null while "beaconType" still holds a name.
 */
fun BaseBeacon.beaconToMap(): Map<String, Any?>? =
    when (this) {
        is IBeacon -> this.iBeaconToMap()
        is KontaktBeacon -> this.kontaktToMap()
        is EddystoneBeacon -> this.eddystoneToMap()
        else -> null
    }

fun EddystoneBeacon.eddystoneToMap(): Map<String, Any?> = mapOf<String, Any?>(
    "eid" to this.eid,
    "rssi" to this.rssi,
    "distance" to this.distance,
    "firstCycleDetectionTimestamp" to this.firstCycleDetectionTimestamp,
    "lastCycleDetectionTimestamp" to this.lastCycleDetectionTimestamp
)

fun IBeacon.iBeaconToMap(): Map<String, Any?> = mapOf<String, Any?>(
    "uuid" to this.uuid,
    "major" to this.major,
    "minor" to this.minor,
    "rssi" to this.rssi,
    "tx" to this.tx,
    "distance" to this.distance,
    "firstCycleDetectionTimestamp" to this.firstCycleDetectionTimestamp,
    "lastCycleDetectionTimestamp" to this.lastCycleDetectionTimestamp
)

/**
 * Only this mapper nests a structure: "uic" becomes its own map, while beaconLocation and address
 * are stored unchanged.
 */
fun KontaktBeacon.kontaktToMap(): Map<String, Any?> = mapOf<String, Any?>(
    "uid" to this.uid,
    "firmwareVersionMajor" to this.firmwareVersionMajor,
    "firmwareVersionMinor" to this.firmwareVersionMinor,
    "batteryLevel" to this.batteryLevel,
    "rssi" to this.rssi,
    "uic" to this.uic.uicToMap(),
    "beaconLocation" to this.beaconLocation,
    "address" to this.address,
    "distance" to this.distance,
    "firstCycleDetectionTimestamp" to this.firstCycleDetectionTimestamp,
    "lastCycleDetectionTimestamp" to this.lastCycleDetectionTimestamp
)

/**
 * The map type is String to String, so all six fields are stored as non-null strings.
 */
fun Uic.uicToMap(): Map<String, String> = mapOf<String, String>(
    "constructionCode" to this.constructionCode,
    "countryCode" to this.countryCode,
    "wagonNumber" to this.wagonNumber,
    "id1" to this.id1,
    "id2" to this.id2,
    "checkDigit" to this.checkDigit
)
