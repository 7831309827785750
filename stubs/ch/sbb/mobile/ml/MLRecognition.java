// Stand-in for the ML camera and detection library (a device and model runtime, not served):
// one detected object, with its box in view coordinates.
package ch.sbb.mobile.ml;

public class MLRecognition {
    public final String label;
    public final float confidence;
    public final float left;
    public final float top;
    public final float right;
    public final float bottom;

    public MLRecognition(String label, float confidence, float left, float top, float right, float bottom) {
        this.label = label;
        this.confidence = confidence;
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
