/*
 * Runs one scripted session across every channel. It opens the app from a notification, queries
 * the inclusive_channel state and a client assertion, and scans and ranges four frames. It then
 * configures analytics and sends an event, starts the ML view with camera permission, and tears
 * the activity down.
 */
package ch.sbb.inclusive

import android.Manifest
import android.content.Intent
import org.altbeacon.beacon.BeaconManager
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import testing.Frames
import testing.rangeFrames

/**
 * Starts the app: MainActivity launched under Robolectric as if opened from a notification, with
 * the Flutter stand-in acting as Dart and printing what the app sends it. Not part of `mvn test`;
 * the README gives its command. With the beacon-management server stand-in running on port 8091,
 * the watch dog's post of the ranged frames shows there.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val intent = Intent("SELECT_NOTIFICATION").putExtra("payload", "connection 8:15 Bern")
        val controller = Robolectric.buildActivity(MainActivity::class.java, intent).setup()
        val activity = controller.get()
        val engine = activity.getFlutterEngine()
        val dart = engine.dartExecutor
        // Answers the app's latest inclusive_channel call with success; MainActivityTest shows
        // that a notification payload is resent on each resume until Dart answers success.
        dart.invocations("inclusive_channel").last().result.success(true)

        for (method in listOf("isTalkBackActivated", "getNotificationsEnabled", "checkSensorState")) {
            dart.send("inclusive_channel", method, null)
        }
        // The audience is the only argument, and the returned token is not checked here.
        dart.send("inclusive_channel", "getClientAssertion", "https://sso.example/token")

        dart.send("beacon_lib_plugin", "startScanning", mapOf("beaconTypes" to listOf("IBeacon", "Kontakt", "Eddystone")))
        BeaconManager.getInstanceForApplication(activity).rangeFrames(activity, mapOf(Frames.iBeacon to null,
            Frames.kontakt to Frames.KONTAKT_NAME, Frames.eddystone to null, Frames.kontaktTlm to null))
        dart.send("beacon_lib_plugin", "stopScanning", null)

        dart.send("piano_analytics", "setConfiguration", mapOf("collectDomain" to "https://collect.example", "site" to 1, "crashDetection" to true))
        dart.send("piano_analytics", "sendEvents", listOf(hashMapOf("type" to "page.display", "page" to "start")))

        // Without this grant the view would report only permissionDenied, as PelreLioPluginTest
        // checks.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        dart.send("sbb_ml_yolo", "init", mapOf("width" to 1280.0, "height" to 720.0, "modelFilename" to "yolo.tflite",
            "modelInputSize" to 416, "numberOfThreads" to 4, "processor" to "CPU", "minimumConfidence" to 0.4,
            "maintainAspectRatio" to true, "minObjectSize" to 0.05, "iou" to 0.5, "useTracker" to true, "useCPUBackup" to true))
        // The view is read so that the platform view exists before pause and resume are sent.
        engine.createView("<ml-view-type>", 0, null).view
        dart.send("sbb_ml_yolo", "pause", null)
        dart.send("sbb_ml_yolo", "resume", null)

        // Pause, stop and destroy run the full teardown, and the watch dog may still post from its
        // thread afterwards.
        controller.pause().stop().destroy()
        Thread.sleep(1000) // the watch dog posts from its own thread
    }
}
