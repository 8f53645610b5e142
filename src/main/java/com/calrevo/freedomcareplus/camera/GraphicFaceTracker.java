package com.calrevo.freedomcareplus.camera;

import com.google.android.gms.vision.Detector;
import com.google.android.gms.vision.Tracker;
import com.google.android.gms.vision.face.Face;

/**
 * Face tracker for each detected individual. This maintains a face graphic within the app's
 * associated face overlay.
 */
public class GraphicFaceTracker extends Tracker<Face> {
    private static final String TAG = "GraphicFaceTracker";

    /**
     * Invoked from onUpdate whenever the face fills enough of the reference area.
     */
    public interface FaceFramedCallback {
        public void onFaceFramed();
    }

    private GraphicOverlay mOverlay;
    private FaceGraphic mFaceGraphic;
    private FaceFramedCallback mFaceFramedCallback;
    private boolean mOneTimeCall;
    private float mArea;

    /**
     * When oneTimeCall is true, the callback is dropped after its first call. Otherwise it fires
     * on every qualifying update.
     */
    public void setOnFaceFramedCallback(FaceFramedCallback faceFramedCallback, boolean oneTimeCall) {
        mFaceFramedCallback = faceFramedCallback;
        mOneTimeCall = oneTimeCall;
    }

    /**
     * size is the reference area that the face's width times height is divided by.
     */
    public GraphicFaceTracker(GraphicOverlay overlay, float size) {

        mOverlay = overlay;
        mFaceGraphic = new FaceGraphic(overlay);
        mArea = size;
    }

    /**
     * Start tracking the detected face instance within the face overlay.
     */
    @Override
    public void onNewItem(int faceId, Face item) {
        mFaceGraphic.setId(faceId);
    }

    /**
     * Update the position/characteristics of the face within the overlay.
     */
    @Override
    public void onUpdate(Detector.Detections<Face> detectionResults, Face face) {

        // The graphic is added again on each update because onMissing removes it.
        mOverlay.add(mFaceGraphic);
        mFaceGraphic.updateFace(face);

        // For example, a 300x400 face (120000) over an mArea of 300000 gives 0.4. That is at least
        // 0.35, so the callback fires.
        float area = (face.getHeight()*face.getWidth()) / mArea;

        if (area >= 0.35f) {    // A good size face triggers a call to the callback.
            if (mFaceFramedCallback != null) {
                mFaceFramedCallback.onFaceFramed();

                if (mOneTimeCall) {
                    mFaceFramedCallback = null;
                }
            }
        }
    }

    /**
     * Hide the graphic when the corresponding face was not detected.  This can happen for
     * intermediate frames temporarily (e.g., if the face was momentarily blocked from
     * view).
     */
    @Override
    public void onMissing(Detector.Detections<Face> detectionResults) {
        mOverlay.remove(mFaceGraphic);
    }

    /**
     * Called when the face is assumed to be gone for good. Remove the graphic annotation from
     * the overlay.
     */
    @Override
    public void onDone() {
        mOverlay.remove(mFaceGraphic);
    }
}
