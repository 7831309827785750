/*
 * Builds an MLSettings object from the argument map sent over the channel. Every key is read with
 * a hard cast, so a missing key or a value of the wrong type throws instead of falling back to a
 * default.
 */
package app.pelrelio

import android.util.Size
import ch.sbb.mobile.ml.MLSettings

class SettingsMapper {

    companion object {
        fun createSettings(args: Map<String, Any>): MLSettings{
            // Width and height arrive as Double and are truncated toward zero for the Size, e.g.
            // 640.9 becomes 640.
            val width = args["width"] as Double
            val height = args["height"] as Double
            val sizeVec = Size(width.toInt(), height.toInt());
            val modelFile = args["modelFilename"] as String
            val modelInputSize = args["modelInputSize"] as Int
            val setting = MLSettings(sizeVec, modelFile, modelInputSize)
            setting.setNumberOfThreds(args["numberOfThreads"] as Int)
            val processor = args["processor"] as String
            // valueOf needs the exact enum constant name and throws IllegalArgumentException for
            // any other string.
            setting.setProcessor(MLSettings.Processor.valueOf(processor))
            setting.setMinimumConfidence((args["minimumConfidence"] as Double).toFloat())
            setting.setMaintainAspectRatio(args["maintainAspectRatio"] as Boolean)
            setting.setMinObjectSize((args["minObjectSize"] as Double).toFloat())
            setting.setIou((args["iou"] as Double).toFloat())
            setting.setUseTracker(args["useTracker"] as Boolean)
            setting.setUseCPUBackup(args["useCPUBackup"] as Boolean)
            return setting
        }
    }
}
