/*
 * Wraps an MLView as a Flutter platform view. getView attaches the listener and settings and
 * starts detection, and dispose detaches and stops the view. The remaining methods forward start,
 * stop and settings updates to the same view.
 */
package app.pelrelio

import android.content.Context
import android.view.View
import ch.sbb.mobile.ml.MLSettings
import ch.sbb.mobile.ml.MLView
import io.flutter.plugin.platform.PlatformView

class MLPlatformView(context: Context, val settings: MLSettings, val detectionListener: MLView.DetectionListener): PlatformView {

    private val view = MLView(context)

    override fun getView(): View {
        view.onAttach(detectionListener, settings)
        view.startDetection()
        return view;
    }

    override fun dispose() {
        view.onDetach()
        view.onStop()
    }

    fun stopDetection(){
       view.onStop()
    }

    fun startDetection(){
        view.startDetection()
    }

    fun updateSettings(settings: MLSettings) {
        view.updateSettings(settings)
    }
}
