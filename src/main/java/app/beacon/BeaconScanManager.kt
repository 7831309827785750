/*
 * Turns a ScannerConfig into ScanSettings and runs a scanner built from them, forwarding ranged
 * beacons to a listener. configure must run first, because it fills the context, listener and
 * scanner factory that notification building, ranging callbacks and startScanning read; until then
 * those lateinit fields throw. startScanning builds the settings, creates the scanner and begins
 * monitoring only. Ranging starts later, when the scanner reports the region state INSIDE through
 * onRegionStateChanged, and ranged beacons then arrive in onBeaconsRanged and go straight to the
 * listener.
 */
package app.beacon

import android.app.Notification
import android.app.NotificationChannel
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import ch.sbb.beacon_lib_plugin.BeaconType
import ch.sbb.beacon_lib_plugin.NotificationConfig
import ch.sbb.beacon_lib_plugin.RegionConfig
import ch.sbb.beacon_lib_plugin.ScannerConfig
import ch.sbb.esta.mobile.android.beaconlib.beacon.BaseBeacon
import app.beacon.scan.DefaultBeaconParser
import app.beacon.scan.IBeaconParser
import app.beacon.scan.KontaktBeaconParser
import app.beacon.scan.ScanSettings
import app.beacon.scan.ScannerApi
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.Identifier
import org.altbeacon.beacon.Region
import sc.AppLog

class BeaconScanManager : ScanSettings.ScanCallbacks {
    private lateinit var onBeaconsChangedListener: (Collection<BaseBeacon>) -> Unit
    private lateinit var scannerSettings: ScanSettings
    private lateinit var context: Context
    private lateinit var createScanner: (ScanSettings) -> ScannerApi
    /**
     * Stays null until startScanning, so region events arriving before that are dropped and
     * stopScanning does nothing.
     */
    private var scanner: ScannerApi? = null

    override fun onRegionStateChanged(state: ScanSettings.RegionState) {
        val scanner = scanner ?: return
        // Only entering a region starts ranging; other states leave ranging as it is.
        if (state === ScanSettings.RegionState.INSIDE) {
            scanner.startRanging()
        }
    }

    override fun onBeaconsRanged(beacons: Collection<BaseBeacon>) {
        onBeaconsChangedListener(beacons)
    }

    /**
     * A null config gives no notification, and createScannerSettings then passes null for both the
     * notification and its id.
     */
    fun createNotification(config: NotificationConfig?): Notification? {
        if (config == null) {
            return null
        }

        // Notification channels exist from API 26 on; on older versions only the builder below
        // runs, still given the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationChannel = NotificationChannel(
                config.channelId,
                config.channelName,
                config.importance
            )
            notificationChannel.description = config.channelDescriptionText
            val notificationManagerCompat = NotificationManagerCompat.from(context)
            notificationManagerCompat.createNotificationChannel(notificationChannel)
        }

        // If the lookup throws, id stays 0; getIdentifier also returns 0 when no resource matches,
        // so either way the small icon is 0.
        var id = 0
        try {
            val resources = context.resources
            id = resources.getIdentifier(
                config.iconDrawableName,
                config.iconDrawableRoot,
                context.packageName
            )
        } catch (e: Exception) {
            AppLog.broadcaster.warn(e, "Cannot find resource for small icon")
        }


        return NotificationCompat.Builder(context, config.channelId)
            .setSmallIcon(id)
            .setContentTitle(config.contentTitle)
            .setContentText(config.defaultMessage)
            .setPriority(config.priority)
            .build()
    }

    /**
     * Null input returns null, and createScannerSettings then sets no parsers; any BeaconType
     * besides the three handled throws IllegalArgumentException, which aborts settings creation
     * and startScanning.
     */
    fun createBeaconParsers(beaconTypes: Array<BeaconType>?): List<BeaconParser>? {
        if (beaconTypes == null) {
            return null
        }

        // Makes one parser per entry, in input order, so a duplicated type yields duplicate
        // parsers; Eddystone uses DefaultBeaconParser.
        return beaconTypes.map {
            when (it) {
                BeaconType.IBeacon -> {
                    IBeaconParser()
                }

                BeaconType.Kontakt -> {
                    KontaktBeaconParser()
                }

                BeaconType.Eddystone -> {
                    DefaultBeaconParser()
                }

                else -> throw IllegalArgumentException()
            }
        }
    }

    /**
     * Each identifier goes through Identifier.fromUuid, and a null identifier list becomes an
     * empty one; the same method builds both the ranging and the monitoring region.
     */
    fun createRegion(config: RegionConfig?): Region? {
        if (config == null) {
            return null
        }

        return Region(
            config.uniqueId,
            config.identifiers?.map { Identifier.fromUuid(it) } ?: emptyList(),
            config.bluetoothAddress
        )
    }

    fun createScannerSettings(scannerConfig: ScannerConfig): ScanSettings {
        val builder = ScanSettings.Builder(
            createNotification(scannerConfig.notificationConfig),
            scannerConfig.notificationConfig?.notificationId
        )

        createBeaconParsers(scannerConfig.beaconTypes)?.let { builder.withParsers(it) }
        createRegion(scannerConfig.rangingRegion)?.let { builder.withRangingRegion(it) }
        createRegion(scannerConfig.monitoringRegion)?.let { builder.withMonitoringRegion(it) }
        // Each optional setting is applied only when non-null, so unset fields are never passed to
        // the builder; periods are widened to Long, e.g. 1100 becomes 1100L.
        scannerConfig.foregroundBetweenScanPeriod?.let {
            builder.withForegroundBetweenScanPeriod(
                it.toLong()
            )
        }
        scannerConfig.foregroundScanPeriod?.let {
            builder.withForegroundScanPeriod(
                it.toLong()
            )
        }
        scannerConfig.backgroundScanPeriod?.let {
            builder.withBackgroundScanPeriod(
                it.toLong()
            )
        }
        scannerConfig.backgroundBetweenScanPeriod?.let {
            builder.withBackgroundBetweenScanPeriod(
                it.toLong()
            )
        }
        scannerConfig.enableMedic?.let { builder.withEnableMedic(it) }
        scannerConfig.enableScheduledScanJobs?.let { builder.withEnableScheduledScanJobs(it) }
        scannerConfig.enableWatchDogOnStart?.let { builder.withEnableWatchDogOnStart(it) }
        // Registering this instance routes region-state and ranging events back into
        // onRegionStateChanged and onBeaconsRanged.
        builder.withScannerCallbacks(this)

        return builder.build()
    }

    /**
     * Stores the dependencies that later calls read; calling it again replaces them for later
     * callbacks.
     */
    fun configure(
        context: Context,
        onBeaconsChangedListener: (Collection<BaseBeacon>) -> Unit,
        createScanner: (ScanSettings) -> ScannerApi
    ) {
        this.context = context
        this.onBeaconsChangedListener = onBeaconsChangedListener
        this.createScanner = createScanner
    }

    /**
     * Each call builds fresh settings and a new scanner from the configured factory and replaces
     * the stored reference; only monitoring starts here.
     */
    fun startScanning(scannerConfig: ScannerConfig) {
        scannerSettings = createScannerSettings(scannerConfig)
        scanner = createScanner(scannerSettings)
        // The !! cannot fail, as scanner was assigned on the line above.
        scanner!!.startMonitoring()
    }

    /**
     * This is a no-op when scanning never started. Ranging is stopped before monitoring.
     */
    fun stopScanning() {
        val scanner = scanner ?: return
        scanner.stopRanging()
        scanner.stopMonitoring()
    }
}
