/*
 * Bridges a camera object detector to Flutter. Dart calls on the sbb_ml_yolo channel set or
 * replace the controller's settings and pause or resume detection. The controller is also
 * registered as the platform view factory, and it calls back into this class as its detection
 * listener. Each callback is posted to the activity's UI thread and forwarded to Dart with
 * invokeMethod: sizes go as width/height JSON and detections as a Gson array. Preview, input and
 * canvas sizes are resent only when their hash changes.
 */
package app.pelrelio

import android.app.Activity
import android.graphics.Canvas
import android.os.Build
import android.util.Size
import android.view.View
import ch.sbb.mobile.ml.MLRecognition
import ch.sbb.mobile.ml.MLView
import com.google.gson.Gson
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import java.lang.ref.WeakReference

class PelreLioPlugin: FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware, MLView.DetectionListener {
    private lateinit var channel : MethodChannel
    private val controller = MlController()
    /**
     * Set in onAttachedToActivity; once the activity has been collected, get() returns null and
     * the event is dropped without notice.
     */
    private lateinit var contextRef: WeakReference<Activity>
    /**
     * Hash of the last size of each kind sent to Dart, starting at 0, so an unchanged size is not
     * sent again.
     */
    private var previewSizeHash = 0
    private var inputSizeHash = 0
    private var canvasSizeHash = 0

    override fun onAttachedToEngine(flutterPluginBinding: FlutterPlugin.FlutterPluginBinding) {
        channel = MethodChannel(flutterPluginBinding.binaryMessenger, "sbb_ml_yolo")
        channel.setMethodCallHandler(this)
        // register the factory for the ML platform view
        flutterPluginBinding.platformViewRegistry.registerViewFactory("<ml-view-type>", controller)
    }

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        // Only the method handler is cleared; the controller and its listener stay as they are.
        channel.setMethodCallHandler(null)
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        // Every method is refused below API 25 (N_MR1), before the method name is even looked at.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1) {
            result.error("SDK_NOT_SUPPORTED", "Android SDK ${Build.VERSION.SDK_INT} is not supported", null)
            return
        }

        val method = call.method
        if (method == null) {
            result.notImplemented()
            return
        }
        when (method) {
            "init" -> {
                // Arguments must be a map; anything else makes the cast throw out of the handler
                // instead of answering the result.
                val settingsMap = call.arguments as Map<String, Any>
                val settings = SettingsMapper.createSettings(settingsMap)
                controller.settings = settings
                result.success(true)
            }
            "setSettings" -> {
                // Same handling as init: settings are rebuilt from the whole map and replace the
                // controller's current ones.
                val settingsMap = call.arguments as Map<String, Any>
                val settings = SettingsMapper.createSettings(settingsMap)
                controller.settings = settings
                result.success(true)
            }
            "pause" -> {
                try {
                    controller.stopDetection()
                } catch (e: Exception) {
                    // Failure is reported as false rather than as a channel error; the return
                    // keeps the result from being answered twice.
                    result.success(false)
                    return
                }
                result.success(true)
            }
            "resume" -> {
                try {
                    controller.startDetection()
                } catch (e: Exception) {
                    result.success(false)
                    return
                }
                result.success(true)
            }
            else -> {
                result.notImplemented()
            }
        }
    }

    override fun drawObjects(canvas: Canvas?, view: View?, objects: MutableList<MLRecognition>?) {
        canvas?.let {
            val size = Size(canvas.width, canvas.height)
            val hash = size.hashCode()
            // The canvas size is sent only when it differs from the last one, while detections are
            // sent on every call.
            if (canvasSizeHash != hash) {
                canvasSizeHash = hash
                // Channel calls are posted to the UI thread because Flutter channels must be used
                // from the platform main thread.
                contextRef.get()?.runOnUiThread { sendCanvasSize(size) }
            }
        }
        objects?.let {
            contextRef.get()?.runOnUiThread { sendDrawObjects(objects) }
        }
    }

    override fun permissonDenied() {
        contextRef.get()?.runOnUiThread { sendPermissionDenied() }
    }

    override fun previewSize(size: Size?) {
        // A null size hashes to 0: it returns early if nothing was sent yet, and otherwise falls
        // through, sends nothing and keeps the stored hash.
        val hash = size?.hashCode() ?: 0
        if (previewSizeHash == hash) return
        size?.let {
            previewSizeHash = hash
            contextRef.get()?.runOnUiThread { sendPreviewSize(size) }
        }
    }

    override fun inputSize(size: Size?) {
        val hash = size?.hashCode() ?: 0
        if (inputSizeHash == hash) return
        size?.let {
            inputSizeHash = hash
            contextRef.get()?.runOnUiThread { sendInputSize(size) }
        }
    }

    override fun inferenceTime(time: Int) {
        contextRef.get()?.runOnUiThread { sendInferenceTime(time) }
    }

    override fun runError(message: String?) {
        contextRef.get()?.runOnUiThread { sendRunError(message) }
    }

    private fun sendRunError(message: String?) {
        channel.invokeMethod("runError", message)
    }

    private fun sendInputSize(size: Size) {
        channel.invokeMethod("inputSize", size.toJson())
    }

    private fun sendInferenceTime(time: Int) {
        channel.invokeMethod("inferenceTime", time)
    }

    private fun sendPreviewSize(size: Size) {
        channel.invokeMethod("previewSize", size.toJson())
    }

    private fun sendPermissionDenied() {
        channel.invokeMethod("permissionDenied", null)
    }

    private fun sendDrawObjects(objects: List<MLRecognition>) {
        // Gson serialises the recognitions by reflecting over their fields, producing one JSON
        // string per frame.
        channel.invokeMethod("drawObjects", Gson().toJson(objects))
    }

    private fun sendCanvasSize(canvasSize: Size) {
        channel.invokeMethod("canvasSize", canvasSize.toJson())
    }

    override fun onAttachedToActivity(binding: ActivityPluginBinding) {
        // The reference is set before the listener is attached, so callbacks find this lateinit
        // property initialised.
        contextRef = WeakReference(binding.activity)
        controller.detectionListener = this
    }
    override fun onDetachedFromActivity() {}
    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
}
