/*
 * Holds only the distance and detection timestamps of a scan result that matched no known type or
 * failed to build; its build reads no identifiers and performs no checks.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon

import org.altbeacon.beacon.Beacon

class UnknownBeacon(distance: Double, firstCycleDetectionTimestamp: Long, lastCycleDetectionTimestamp: Long) :
    BaseBeacon(distance, firstCycleDetectionTimestamp, lastCycleDetectionTimestamp) {

    companion object {
        fun build(beacon: Beacon): UnknownBeacon {
            return UnknownBeacon(
                beacon.distance,
                beacon.firstCycleDetectionTimestamp,
                beacon.lastCycleDetectionTimestamp
            )
        }
    }
}
