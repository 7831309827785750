/*
 * Fixes a beacon's distance and its first and last detection timestamps at construction, as
 * read-only properties shared by all beacon subclasses.
 */
package ch.sbb.esta.mobile.android.beaconlib.beacon

/**
 * What every detected beacon has: its estimated distance and the timestamps of the first and last
 * scan cycle that saw it. Subclasses append this toString to their own.
 */
abstract class BaseBeacon(
    val distance: Double,
    val firstCycleDetectionTimestamp: Long,
    val lastCycleDetectionTimestamp: Long
) {
    /**
     * Produces bare comma-separated fields with no class name or brackets, e.g. distance=1.5,
     * firstCycleDetectionTimestamp=1000, lastCycleDetectionTimestamp=2000.
     */
    override fun toString(): String {
        return "distance=$distance, " +
                "firstCycleDetectionTimestamp=$firstCycleDetectionTimestamp, " +
                "lastCycleDetectionTimestamp=$lastCycleDetectionTimestamp"
    }
}
