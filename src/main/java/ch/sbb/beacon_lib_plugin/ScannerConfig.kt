/*
 * Holds the scan options Dart sends with startScanning and builds them from the channel's argument
 * map. Every field defaults to null, so a missing key leaves its option unset. Nested notification
 * and region maps go to their own fromMap parsers, and beacon type names go through
 * BeaconTypeMapper.
 */
package ch.sbb.beacon_lib_plugin

data class ScannerConfig(
    val notificationConfig: NotificationConfig? = null,
    val rangingRegion: RegionConfig? = null,
    val monitoringRegion: RegionConfig? = null,
    val foregroundScanPeriod: Long? = null,
    val foregroundBetweenScanPeriod: Long? = null,
    val backgroundScanPeriod: Long? = null,
    val backgroundBetweenScanPeriod: Long? = null,
    val beaconTypes: Array<BeaconType>? = null,
    val enableMedic: Boolean? = null,
    val enableScheduledScanJobs: Boolean? = null,
    val startInBackground: Boolean? = null,
    val enableWatchDogOnStart: Boolean? = null
) {
    companion object {
        /**
         * The casts on nested maps and on the type list are unchecked, so a wrong element type
         * shows up only when that element is read.
         */
        @Suppress("UNCHECKED_CAST")
        fun fromMap(map: Map<String, Any?>): ScannerConfig {
            with(map) {
                // Periods are read as Int and widened, so 1100 becomes 1100L. An absent or null
                // key stays null, while a value of another type makes its cast throw. Unrecognized
                // type names become Unknown, and the list keeps its order and duplicates.
                return ScannerConfig(
                    notificationConfig = get("notificationConfig")
                        ?.let { notificationConfigMap -> NotificationConfig.fromMap(notificationConfigMap as Map<String, Any?>) },
                    rangingRegion = get("rangingRegion")
                        ?.let { rangingRegionMap -> RegionConfig.fromMap(rangingRegionMap as Map<String, Any?>) },
                    monitoringRegion = get("monitoringRegion")
                        ?.let { monitoringRegionMap -> RegionConfig.fromMap(monitoringRegionMap as Map<String, Any?>) },
                    foregroundScanPeriod = (get("foregroundScanPeriod") as Int?)?.toLong(),
                    foregroundBetweenScanPeriod = (get("foregroundBetweenScanPeriod") as Int?)?.toLong(),
                    backgroundScanPeriod = (get("backgroundScanPeriod") as Int?)?.toLong(),
                    backgroundBetweenScanPeriod = (get("backgroundBetweenScanPeriod") as Int?)?.toLong(),
                    beaconTypes = get("beaconTypes")
                        ?.let { it as List<String> }
                        ?.map { BeaconTypeMapper.parse(it) }
                        ?.toTypedArray(),
                    enableMedic = get("enableMedic") as Boolean?,
                    enableScheduledScanJobs = get("enableScheduledScanJobs") as Boolean?,
                    startInBackground = get("startInBackground") as Boolean?,
                    enableWatchDogOnStart = get("enableWatchDogOnStart") as Boolean?
                )
            }
        }
    }
}
