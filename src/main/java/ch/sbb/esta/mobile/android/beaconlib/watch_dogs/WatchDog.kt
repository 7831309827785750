/*
 * Reporting runs on the callers' threads under this object's monitor, while sending runs on one
 * scheduled thread. send first swaps the lists out through the synchronized takeFrames, then makes
 * the blocking Retrofit call without holding the lock. initialize builds the API client before
 * scheduling, so send never reads an unset api. out returns the object to its unstarted state,
 * after which initialize may start it again with new settings.
 */
package ch.sbb.esta.mobile.android.beaconlib.watch_dogs

import ch.sbb.esta.mobile.android.beaconlib.beacon.BeaconFactory
import ch.sbb.esta.mobile.android.beaconlib.beacon.IBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.KontaktBeacon
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.Tlm
import ch.sbb.esta.mobile.android.beaconlib.beacon.telemetry.kontakt.KontaktTelemetry
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.entity.BeaconFrames
import ch.sbb.esta.mobile.android.beaconlib.watch_dogs.remote.BeaconManagementApi
import java.io.IOException
import java.util.Properties
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.TimeUnit
import org.altbeacon.beacon.Beacon
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import sc.AppLog

/**
 * Gathers the frames that the watch dog parsers report into one BeaconFrames batch and posts it to
 * the beacon-management server of the environment every interval, and once more when it is shut
 * down by out. Frames reported while it is not running, and beacons other than iBeacon and Kontakt,
 * are left out; an empty batch is not sent.
 */
object WatchDog {
    enum class Environment {
        Prod
    }

    private lateinit var api: BeaconManagementApi
    /**
     * Non-null exactly between initialize and out; the report methods use it as the running flag.
     */
    private var executor: ScheduledExecutorService? = null
    private var iBeacons = mutableListOf<IBeacon>()
    private var kontaktBeacons = mutableListOf<KontaktBeacon>()
    /**
     * These lists are replaced rather than cleared in takeFrames, so a handed-over batch is never
     * changed afterwards.
     */
    private var kontaktTelemetry = mutableListOf<KontaktTelemetry>()

    @Synchronized
    fun initialize(environment: Environment, intervalMs: Int) {
        // A second call while running is ignored, even one with another environment or interval.
        if (executor != null) {
            return
        }
        api = Retrofit.Builder()
            .baseUrl(baseUrl(environment))
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(BeaconManagementApi::class.java)
        executor = Executors.newSingleThreadScheduledExecutor().also {
            // The first send comes after one interval and then every interval, e.g. intervalMs
            // 5000 posts at 5 s, 10 s and 15 s. scheduleAtFixedRate rejects an interval of zero or
            // less with IllegalArgumentException.
            it.scheduleAtFixedRate(::send, intervalMs.toLong(), intervalMs.toLong(), TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    fun reportBeacon(beacon: Beacon) {
        if (executor == null) {
            return
        }
        // BeaconFactory decides the kind of frame, and any other result is dropped.
        when (val frame = BeaconFactory.create(beacon)) {
            is IBeacon -> iBeacons.add(frame)
            is KontaktBeacon -> kontaktBeacons.add(frame)
            else -> {}
        }
    }

    @Synchronized
    fun reportTlm(tlm: Tlm) {
        if (executor != null && tlm is KontaktTelemetry) {
            kontaktTelemetry.add(tlm)
        }
    }

    @Synchronized
    fun out() {
        val executor = executor ?: return
        // The final send is queued before shutdown, which still runs tasks already queued while
        // the periodic one is cancelled, so the gathered frames are posted once more.
        executor.execute(::send)
        executor.shutdown()
        // Clearing the field makes later reports be ignored and lets initialize start afresh.
        this.executor = null
    }

    /**
     * Hands over the gathered frames and starts a new batch; null when nothing was gathered.
     */
    @Synchronized
    private fun takeFrames(): BeaconFrames? {
        if (iBeacons.isEmpty() && kontaktBeacons.isEmpty() && kontaktTelemetry.isEmpty()) {
            return null
        }
        // The batch takes the current lists and fresh ones replace them, so frames reported during
        // the post go into the next batch, not this one.
        val frames = BeaconFrames(iBeacons, kontaktBeacons, kontaktTelemetry)
        iBeacons = mutableListOf()
        kontaktBeacons = mutableListOf()
        kontaktTelemetry = mutableListOf()
        return frames
    }

    private fun send() {
        // Only takeFrames holds the lock, so reporting is not blocked by the network call. A
        // refused or failed batch is only logged and is not kept.
        val frames = takeFrames() ?: return
        try {
            val response = api.reportBeaconFrames(frames).execute()
            if (!response.isSuccessful) {
                AppLog.broadcaster.warn(null, "Beacon frames refused: ${response.code()}")
            }
        } catch (e: IOException) {
            AppLog.broadcaster.warn(e, "Cannot report beacon frames")
        }
    }

    private fun baseUrl(environment: Environment): String {
        val key = "watchdog.${environment.name}.baseUrl"
        val settings = Properties().apply {
            WatchDog::class.java.getResourceAsStream("watchdog.properties")!!.use { load(it) }
        }
        // A JVM system property with the same key, e.g. watchdog.Prod.baseUrl, takes precedence
        // over the file.
        return System.getProperty(key) ?: settings.getProperty(key)
    }
}
