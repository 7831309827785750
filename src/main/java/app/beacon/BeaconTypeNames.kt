/*
 * Names each handled BeaconType after its constant; any other value yields null.
 */
package app.beacon

import ch.sbb.beacon_lib_plugin.BeaconType

fun BeaconType.beaconTypeName(): String? =
    when (this) {
        BeaconType.IBeacon -> "IBeacon"
        BeaconType.Kontakt -> "Kontakt"
        BeaconType.Eddystone -> "Eddystone"
        else -> null
    }
