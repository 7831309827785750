// Stand-in for the ML camera and detection library (a device and model runtime, not served):
// only the members that the app calls.
package ch.sbb.mobile.ml;

import android.util.Size;

public class MLSettings {
    public enum Processor { CPU, GPU, NNAPI }

    final Size previewSize;
    final String modelFilename;
    final int modelInputSize;
    int numberOfThreads;
    Processor processor = Processor.CPU;
    float minimumConfidence;
    boolean maintainAspectRatio;
    float minObjectSize;
    float iou;
    boolean useTracker;
    boolean useCPUBackup;

    public MLSettings(Size previewSize, String modelFilename, int modelInputSize) {
        this.previewSize = previewSize;
        this.modelFilename = modelFilename;
        this.modelInputSize = modelInputSize;
    }

    public void setNumberOfThreds(int numberOfThreads) {
        this.numberOfThreads = numberOfThreads;
    }

    public void setProcessor(Processor processor) {
        this.processor = processor;
    }

    public void setMinimumConfidence(float minimumConfidence) {
        this.minimumConfidence = minimumConfidence;
    }

    public void setMaintainAspectRatio(boolean maintainAspectRatio) {
        this.maintainAspectRatio = maintainAspectRatio;
    }

    public void setMinObjectSize(float minObjectSize) {
        this.minObjectSize = minObjectSize;
    }

    public void setIou(float iou) {
        this.iou = iou;
    }

    public void setUseTracker(boolean useTracker) {
        this.useTracker = useTracker;
    }

    public void setUseCPUBackup(boolean useCPUBackup) {
        this.useCPUBackup = useCPUBackup;
    }
}
