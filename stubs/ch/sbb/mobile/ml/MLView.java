// Stand-in for the ML camera and detection library (a device and model runtime, not served):
// a plain view with no camera or model. It calls its listener as the real view does: the preview
// and model input sizes when detection starts, permissonDenied without the camera permission, and
// drawObjects when it draws (with no detections, as there is no model here).
package ch.sbb.mobile.ml;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.util.Size;
import android.view.View;
import java.util.ArrayList;
import java.util.List;

public class MLView extends View {
    public interface DetectionListener {
        void drawObjects(Canvas canvas, View view, List<MLRecognition> objects);

        void permissonDenied();

        void previewSize(Size size);

        void inputSize(Size size);

        void inferenceTime(int time);

        void runError(String message);
    }

    private DetectionListener listener;
    private MLSettings settings;
    private boolean detecting;

    public MLView(Context context) {
        super(context);
    }

    public void onAttach(DetectionListener listener, MLSettings settings) {
        this.listener = listener;
        this.settings = settings;
    }

    public void startDetection() {
        if (getContext().checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listener.permissonDenied();
            return;
        }
        detecting = true;
        listener.previewSize(settings.previewSize);
        listener.inputSize(new Size(settings.modelInputSize, settings.modelInputSize));
        invalidate();
    }

    public void updateSettings(MLSettings settings) {
        this.settings = settings;
        if (detecting) {
            startDetection();
        }
    }

    public void onStop() {
        detecting = false;
    }

    public void onDetach() {
        listener = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (detecting && listener != null) {
            listener.drawObjects(canvas, this, new ArrayList<>());
        }
    }
}
