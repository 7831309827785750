/*
 * Serves as the platform-view factory for MLPlatformView. settings and detectionListener must be
 * assigned before create runs, because create passes them to each new view. A weak reference to
 * the most recent view lets later start, stop and settings calls reach it without keeping it
 * alive.
 */
package app.pelrelio

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import ch.sbb.mobile.ml.MLSettings
import ch.sbb.mobile.ml.MLView
import io.flutter.plugin.common.StandardMessageCodec
import io.flutter.plugin.platform.PlatformView
import io.flutter.plugin.platform.PlatformViewFactory
import java.lang.ref.WeakReference

class MlController: PlatformViewFactory(StandardMessageCodec.INSTANCE) {


    lateinit var settings: MLSettings
    lateinit var detectionListener: MLView.DetectionListener
    private lateinit var currentView: WeakReference<MLPlatformView>

    override fun create(context: Context?, viewId: Int, args: Any?): PlatformView {

        // a wrapped context is replaced by its base context
        if (context is MutableContextWrapper) {
            val baseContext  = context.baseContext
            currentView = WeakReference(MLPlatformView(baseContext, settings, detectionListener))
        } else if (context is Activity) {
            currentView = WeakReference(MLPlatformView(context, settings, detectionListener))
        }
        // Returns the view built in this call when the context is a MutableContextWrapper or an
        // Activity.
        return currentView.get()!!;
    }


    /**
     * These calls do nothing and return null once the referenced view has been garbage-collected.
     */
    fun stopDetection() = currentView.get()?.stopDetection()

    fun startDetection() = currentView.get()?.startDetection()

    fun updateSettings(settings: MLSettings) = currentView.get()?.updateSettings(settings)
}
