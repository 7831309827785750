/*
 * Drives the sbb_ml_yolo method channel and the platform view it creates. It checks the messages
 * the plugin sends back to Dart after init, pause, resume, drawing and a detection. It also checks
 * the replies to calls made out of order, with a bad processor, without camera permission or on an
 * old SDK.
 */
package app.pelrelio

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Build
import ch.sbb.inclusive.MainActivity
import ch.sbb.mobile.ml.MLRecognition
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class PelreLioPluginTest {
    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val engine = activity.getFlutterEngine()
    private val dart = engine.dartExecutor

    private val settings = mapOf("width" to 640.0, "height" to 480.0, "modelFilename" to "yolo.tflite",
        "modelInputSize" to 320, "numberOfThreads" to 2, "processor" to "GPU", "minimumConfidence" to 0.5,
        "maintainAspectRatio" to true, "minObjectSize" to 0.1, "iou" to 0.45, "useTracker" to false, "useCPUBackup" to true)

    /**
     * Lists the method and arguments of every call the plugin made on sbb_ml_yolo, in call order.
     */
    private fun sent() = dart.invocations("sbb_ml_yolo").map { it.method to it.arguments }

    @Test
    fun theViewDetectsWithTheSettingsAndReportsToDart() {
        // Camera permission is granted first; the second test shows that without it the view
        // reports only permissionDenied.
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertEquals(true, dart.send("sbb_ml_yolo", "init", settings).value)
        val platformView = engine.createView("<ml-view-type>", 1, null) as MLPlatformView
        val view = platformView.view
        assertEquals(true, dart.send("sbb_ml_yolo", "pause", null).value)
        assertEquals(true, dart.send("sbb_ml_yolo", "resume", null).value)
        // Drawing on a 200 by 100 bitmap is what yields the canvasSize report of those numbers.
        view.draw(Canvas(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)))
        platformView.detectionListener.drawObjects(null, view, mutableListOf(MLRecognition("train", 0.5f, 1f, 2f, 3f, 4f)))

        // The doubles 640.0 and 480.0 come back as integer JSON, inputSize uses modelInputSize 320
        // for both sides, and the recognition's floats keep their decimals.
        assertEquals(listOf("previewSize" to """{"width":640,"height":480}""", "inputSize" to """{"width":320,"height":320}""",
            "canvasSize" to """{"width":200,"height":100}""", "drawObjects" to "[]",
            "drawObjects" to """[{"label":"train","confidence":0.5,"left":1.0,"top":2.0,"right":3.0,"bottom":4.0}]"""), sent())
    }

    @Test
    fun refusalsAndFailuresAnswerOnce() {
        val pause = dart.send("sbb_ml_yolo", "pause", null)
        // A pause before init answers false, and count 1 checks that it answered exactly once.
        assertEquals(listOf(1, false), listOf(pause.count, pause.value))
        // The settings are otherwise valid, so the error comes from processor TPU alone.
        assertEquals("error", dart.send("sbb_ml_yolo", "init", settings + ("processor" to "TPU")).errorCode)

        dart.send("sbb_ml_yolo", "init", settings)
        engine.createView("<ml-view-type>", 1, null).view
        assertEquals(listOf("permissionDenied" to null), sent())

        // SDK_INT is forced to 24 for the resume call and reset to 35 in finally, so later tests
        // in the same runtime see it restored.
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 24)
        try {
            assertEquals("SDK_NOT_SUPPORTED", dart.send("sbb_ml_yolo", "resume", null).errorCode)
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
