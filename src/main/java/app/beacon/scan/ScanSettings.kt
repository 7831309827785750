/*
 * Holds the configuration BeaconScanner reads: notification for foreground scanning, parsers, the
 * monitoring and ranging regions, scan timing, callbacks, and switches for BluetoothMedic and
 * WatchDog. Every property is read-only except scannerCallbacks, so a listener can be attached
 * after construction, but it must be set before startMonitoring. Builder starts from the same
 * defaults and copies its fields into a new instance in build. The companion object supplies the
 * shared default parsers and regions.
 */
package app.beacon.scan

import android.app.Notification

import ch.sbb.esta.mobile.android.beaconlib.beacon.BaseBeacon
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.WatchDog

import java.util.UUID

import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region

/**
 * Periods go unchanged to the matching BeaconManager setters; by default that is a 1100 ms
 * foreground scan with no pause, a 10000 ms background scan followed by a 300000 ms pause, and a
 * watch-dog interval of 300 * 1000 = 300000.
 */
class ScanSettings(
    val notification: Notification? = null,
    val notificationId: Int? = null,
    val parsers: Collection<BeaconParser> = DEFAULT_PARSERS,
    val rangingRegion: Region = DEFAULT_RANGING_REGION,
    val monitoringRegion: Region = DEFAULT_MONITORING_REGION,
    val enableScheduledScanJobs: Boolean = false,
    val foregroundScanPeriod: Long = 1100,
    val foregroundBetweenScanPeriod: Long = 0,
    val backgroundScanPeriod: Long = 10000,
    val backgroundBetweenScanPeriod: Long = 300000,
    var scannerCallbacks: ScanCallbacks? = null,
    val enableMedic: Boolean = false,
    val enableWatchDogOnStart: Boolean = true,
    val watchDogEnvironment: WatchDog.Environment = WatchDog.Environment.Prod,
    val watchDogInterval: Int = 300 * 1000
) {
    /**
     * Invoked from BeaconScanner's notifier callbacks: onRegionStateChanged with the mapped state,
     * onBeaconsRanged with UnknownBeacon results already removed.
     */
    interface ScanCallbacks {
        fun onRegionStateChanged(state: RegionState)
        fun onBeaconsRanged(beacons: Collection<BaseBeacon>)
    }

    enum class RegionState {
        INSIDE, OUTSIDE
    }

    companion object {
        /**
         * These parser instances are created once and shared by every ScanSettings and Builder
         * that keeps the default, so watch-dog callbacks attached by one scanner sit on the same
         * objects another scanner uses.
         */
        val DEFAULT_PARSERS: List<BeaconParser> = listOf(
            IBeaconParser(),
            KontaktBeaconParser(),
            DefaultBeaconParser()
        )

        val MONITORING_UUID: Identifier =
            Identifier.fromUuid(UUID.fromString("aea3e301-4bbc-4ecf-ad17-2573922a5f4f"))
        /**
         * Null identifiers act as wildcards, so ranging covers every frame the parsers accept.
         */
        val DEFAULT_RANGING_REGION = Region("SBBRanging", null, null, null)
        /**
         * Monitoring matches only beacons whose first identifier equals MONITORING_UUID; entering
         * this region is what starts ranging on the wider ranging region.
         */
        val DEFAULT_MONITORING_REGION = Region("SBBMonitoring", MONITORING_UUID, null, null)
    }

    /**
     * Builder for [ScanSettings].
     */
    data class Builder(
        val notification: Notification? = null,
        val notificationId: Int? = null
    ) {
        /**
         * Starts at the constructor's default; each with method below replaces one field and
         * returns the same Builder for chaining.
         */
        var parsers: Collection<BeaconParser> = DEFAULT_PARSERS
            private set

        var rangingRegion: Region = DEFAULT_RANGING_REGION
            private set

        var monitoringRegion: Region = DEFAULT_MONITORING_REGION
            private set
        var enableScheduledScanJobs = false
            private set
        var foregroundScanPeriod: Long = 1100
            private set
        var foregroundBetweenScanPeriod: Long = 0
            private set
        var backgroundScanPeriod: Long = 10000
            private set
        var backgroundBetweenScanPeriod: Long = 300000
        var scannerCallbacks: ScanCallbacks? = null
            private set
        var enableMedic: Boolean = false
            private set
        var enableWatchDogOnStart: Boolean = true
            private set
        var watchDogEnvironment: WatchDog.Environment = WatchDog.Environment.Prod
            private set
        var watchDogInterval = 300 * 1000
            private set

        /**
         * The collection is stored by reference, not copied, so later changes to it show up in
         * settings built from it.
         */
        fun withParsers(parsers: Collection<BeaconParser>): Builder {
            this.parsers = parsers
            return this
        }

        fun withRangingRegion(region: Region): Builder {
            this.rangingRegion = region
            return this
        }

        fun withMonitoringRegion(region: Region): Builder {
            this.monitoringRegion = region
            return this
        }

        fun withEnableScheduledScanJobs(enable: Boolean): Builder {
            this.enableScheduledScanJobs = enable
            return this
        }

        fun withForegroundScanPeriod(period: Long): Builder {
            this.foregroundScanPeriod = period
            return this
        }

        fun withForegroundBetweenScanPeriod(period: Long): Builder {
            this.foregroundBetweenScanPeriod = period
            return this
        }

        fun withBackgroundScanPeriod(period: Long): Builder {
            this.backgroundScanPeriod = period
            return this
        }

        fun withBackgroundBetweenScanPeriod(period: Long): Builder {
            this.backgroundBetweenScanPeriod = period
            return this
        }

        /**
         * Null is accepted here, but startMonitoring then throws unless scannerCallbacks is set on
         * the built settings.
         */
        fun withScannerCallbacks(callbacks: ScanCallbacks?): Builder {
            this.scannerCallbacks = callbacks
            return this
        }

        fun withEnableMedic(enable: Boolean): Builder {
            this.enableMedic = enable
            return this
        }

        /**
         * Also decides whether BeaconScanner appends missing KontaktBeaconParser and
         * KontaktTlmParser instances, not only whether WatchDog starts.
         */
        fun withEnableWatchDogOnStart(enable: Boolean): Builder {
            this.enableWatchDogOnStart = enable
            return this
        }

        /**
         * Reads each field at call time, so later with calls do not change settings already built.
         */
        fun build(): ScanSettings {
            return ScanSettings(
                notification = notification,
                notificationId = notificationId,
                parsers = parsers,
                rangingRegion = rangingRegion,
                monitoringRegion = monitoringRegion,
                enableScheduledScanJobs = enableScheduledScanJobs,
                foregroundScanPeriod = foregroundScanPeriod,
                foregroundBetweenScanPeriod = foregroundBetweenScanPeriod,
                backgroundScanPeriod = backgroundScanPeriod,
                backgroundBetweenScanPeriod = backgroundBetweenScanPeriod,
                scannerCallbacks = scannerCallbacks,
                enableMedic = enableMedic,
                enableWatchDogOnStart = enableWatchDogOnStart,
                watchDogEnvironment = watchDogEnvironment,
                watchDogInterval = watchDogInterval
            )
        }
    }
}
