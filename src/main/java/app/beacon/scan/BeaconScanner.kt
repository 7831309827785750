/*
 * Wraps an AltBeacon BeaconManager and drives monitoring and ranging from one ScanSettings. At
 * construction it installs the configured parsers and scan periods on the manager. startMonitoring
 * registers this object as monitor notifier; region-state and enter callbacks start ranging on the
 * ranging region, and exit stops it. Ranged beacons go through BeaconFactory, UnknownBeacon
 * results are dropped, and the rest reach settings.scannerCallbacks. While ranging, WatchDog is
 * initialized if enabled, and every parser implementing FrameForWatchDog gets a forwarder to it;
 * two flags make repeated start and stop calls no-ops.
 */
package app.beacon.scan

import android.content.Context

import ch.sbb.esta.mobile.android.beaconlib.beacon.BeaconFactory
import ch.sbb.esta.mobile.android.beaconlib.beacon.UnknownBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.Tlm
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.FrameForWatchDog
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.WatchDog
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.WatchDogCallback

import org.altbeacon.beacon.Beacon
import org.altbeacon.beacon.BeaconManager
import org.altbeacon.beacon.BeaconParser
import org.altbeacon.beacon.MonitorNotifier
import org.altbeacon.beacon.Region
import org.altbeacon.bluetooth.BluetoothMedic

import sc.AppLog

class BeaconScanner(
    private val context: Context,
    private val settings: ScanSettings,
    internal val beaconManager: BeaconManager
) : ScannerApi {
    /**
     * Guards startRanging and stopRanging, so repeated region callbacks register the notifier and
     * watch-dog forwarders only once.
     */
    private var rangingStarted = false

    /**
     * Same guard for monitoring; it is set only after every step of startMonitoring has succeeded.
     */
    private var monitoringStarted = false

    /**
     * The manager is retrieved with [BeaconManager.getInstanceForApplication].
     */
    constructor(context: Context, settings: ScanSettings) : this(
        context,
        settings,
        BeaconManager.getInstanceForApplication(context)
    )

    init {
        // Clearing first leaves the manager with exactly the configured parsers, whatever an
        // earlier setup put on it.
        beaconManager.beaconParsers.clear()
        // With default settings the watch dog is on, and DEFAULT_PARSERS already holds a
        // KontaktBeaconParser, so only a KontaktTlmParser is appended.
        val parsers = if (settings.enableWatchDogOnStart) addDefaultParsers(settings.parsers) else settings.parsers
        beaconManager.beaconParsers.addAll(parsers)
        beaconManager.setEnableScheduledScanJobs(settings.enableScheduledScanJobs)
        beaconManager.setForegroundScanPeriod(settings.foregroundScanPeriod)
        beaconManager.setForegroundBetweenScanPeriod(settings.foregroundBetweenScanPeriod)
        beaconManager.setBackgroundScanPeriod(settings.backgroundScanPeriod)
        beaconManager.setBackgroundBetweenScanPeriod(settings.backgroundBetweenScanPeriod)

        AppLog.broadcaster.verbose("Background mode (constructor): ${beaconManager.backgroundMode}")
    }

    override fun startRanging() {
        if (rangingStarted) {
            return
        }

        beaconManager.addRangeNotifier(this)
        beaconManager.startRangingBeacons(settings.rangingRegion)

        // WatchDog is initialized before forwarders are attached, so frames parsed after this
        // point report to an initialized WatchDog.
        initWatchDog()
        addWatchDogCallbacks()

        rangingStarted = true
    }

    override fun startMonitoring() {
        if (monitoringStarted) {
            return
        }

        // Throws before any manager state changes, so monitoringStarted stays false and the call
        // can be retried once callbacks are set.
        if (settings.scannerCallbacks == null) {
            throw IllegalArgumentException("scannerCallbacks not set in settings")
        }

        // Foreground service scanning is enabled only when notificationId is set.
        settings.notificationId?.let {
            beaconManager.enableForegroundServiceScanning(settings.notification, it)
        }

        beaconManager.addMonitorNotifier(this)
        beaconManager.startMonitoring(settings.monitoringRegion)

        // The medic check runs once for each successful start of monitoring.
        if (settings.enableMedic) {
            runBluetoothMedic()
        }

        monitoringStarted = true
    }

    override fun stopMonitoring() {
        if (!monitoringStarted) {
            return
        }

        beaconManager.stopMonitoring(settings.monitoringRegion)
        beaconManager.removeMonitorNotifier(this)

        monitoringStarted = false
    }

    override fun stopRanging() {
        if (!rangingStarted) {
            return
        }
        AppLog.broadcaster.verbose("Background mode (stop ranging): ${beaconManager.backgroundMode}")

        beaconManager.stopRangingBeacons(settings.rangingRegion)
        beaconManager.removeRangeNotifier(this)

        // Undoes startRanging in reverse order: forwarders are detached before WatchDog shuts
        // down.
        removeWatchDogCallbacks()
        shutdownWatchDog()

        rangingStarted = false
    }

    override fun didDetermineStateForRegion(state: Int, region: Region?) {
        AppLog.broadcaster.verbose("Did determine state for region: $state")
        // Any state other than INSIDE or OUTSIDE throws inside the manager's callback.
        val regionState = when (state) {
            MonitorNotifier.INSIDE -> ScanSettings.RegionState.INSIDE
            MonitorNotifier.OUTSIDE -> ScanSettings.RegionState.OUTSIDE
            else -> throw IllegalArgumentException("state not allowed $state")
        }
        settings.scannerCallbacks?.onRegionStateChanged(regionState)
        AppLog.broadcaster.verbose("Background mode (did determine state): ${beaconManager.backgroundMode}")
        // Ranging starts for either state, OUTSIDE included; rangingStarted turns repeats into
        // no-ops.
        startRanging()
    }

    override fun didEnterRegion(region: Region?) {
        AppLog.broadcaster.verbose("Did enter region.")
        startRanging()
    }

    override fun didExitRegion(region: Region?) {
        AppLog.broadcaster.verbose("Did exit region.")
        // Region exit is the only callback that stops ranging.
        stopRanging()
    }

    override fun didRangeBeaconsInRegion(beacons: Collection<Beacon>?, region: Region?) {
        if (beacons == null) {
            return
        }

        AppLog.broadcaster.verbose("Did range beacons. Background mode (beacons): ${beaconManager.backgroundMode}")

        // For example, three ranged beacons with one resolving to UnknownBeacon give the callback
        // a list of two.
        val scannedBeacons = beacons.mapNotNull { beacon ->
            val scannedBeacon = BeaconFactory.create(beacon)
            when (scannedBeacon) {
                is UnknownBeacon -> null
                else -> scannedBeacon
            }
        }
        // Called even for an empty but non-null collection, with an empty list.
        settings.scannerCallbacks?.onBeaconsRanged(scannedBeacons)
    }

    private fun addDefaultParsers(parsers: Collection<BeaconParser>): Collection<BeaconParser> {
        val mParsers: MutableList<BeaconParser> = mutableListOf()

        mParsers.addAll(parsers)

        // The check is by type, so a subclass instance already present also prevents adding
        // another.
        if (parsers.filterIsInstance<KontaktBeaconParser>().isEmpty()) {
            mParsers.add(KontaktBeaconParser())
        }

        if (parsers.filterIsInstance<KontaktTlmParser>().isEmpty()) {
            mParsers.add(KontaktTlmParser())
        }

        return mParsers
    }

    private fun runBluetoothMedic() {
        val medic = BluetoothMedic.getInstance()
        // Power cycling on failures is enabled before the scan test; a failed test is only logged,
        // and periodic scan tests follow.
        medic.enablePowerCycleOnFailures(context)
        if (!medic.runScanTest(context)) {
            AppLog.broadcaster.logAssert("Bluetooth stack is in a bad state.")
        }
        medic.enablePeriodicTests(context, BluetoothMedic.SCAN_TEST)
    }

    private fun removeWatchDogCallbacks() {
        // Only parsers implementing FrameForWatchDog are touched; others keep no callback.
        beaconManager.beaconParsers.filterIsInstance<FrameForWatchDog>()
            .forEach { it.removeWatchDogCallback() }
    }

    private fun addWatchDogCallbacks() {
        // Each parser gets its own new forwarder, but all of them relay to the same static
        // WatchDog.
        beaconManager.beaconParsers.filterIsInstance<FrameForWatchDog>()
            .forEach { it.addWatchDogCallback(createWatchDogCallback()) }
    }

    private fun initWatchDog() {
        // The same flag gates initialize and out, so the two calls stay paired across start and
        // stop.
        if (settings.enableWatchDogOnStart) {
            WatchDog.initialize(settings.watchDogEnvironment, settings.watchDogInterval)
        }
    }

    private fun shutdownWatchDog() {
        if (settings.enableWatchDogOnStart) {
            WatchDog.out()
        }
    }

    /**
     * Stateless relay from parser callbacks to WatchDog's static methods.
     */
    class WatchDogForwarder : WatchDogCallback {
        override fun reportBeacon(beacon: Beacon) {
            WatchDog.reportBeacon(beacon)
        }

        override fun reportTlm(tlm: Tlm) {
            WatchDog.reportTlm(tlm)
        }
    }

    private fun createWatchDogCallback(): WatchDogForwarder {
        return WatchDogForwarder()
    }
}
