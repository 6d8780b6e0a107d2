/*
 * Shows a camera's live preview on a SurfaceView and fits the view to the camera's aspect ratio.
 * On each surfaceChanged it stops the preview, picks the supported preview size nearest the view's
 * ratio and a matching picture size, resizes the view, and restarts with a display angle from
 * screen rotation and camera mounting. surfaceCreated attaches the holder and sets autofocus;
 * surfaceDestroyed releases the camera. layoutChanged and resizeDepth carry state across nested
 * calls, so a resize can defer the restart to the next surfaceChanged.
 */
package com.braneria.sdk.core.camera;

import android.app.Activity;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Size;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.braneria.sdk.core.Logger2;
import com.braneria.sdk.utils.IntArrayMap;

import java.io.IOException;
import java.util.List;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * Maps the display rotation codes 0 to 3 to clockwise degrees for setCameraDisplayOrientation.
     */
    public static final IntArrayMap orientationTable = new IntArrayMap();
    static {
        orientationTable.put(0, 0);
        orientationTable.put(1, 90);
        orientationTable.put(2, 180);
        orientationTable.put(3, 270);
    }

    private SurfaceHolder surfaceHolder;

    private Camera camera;
    private int cameraId;

    private Activity activity;

    private List<Size> previewSizes;
    private Size previewSize;
    private List<Size> pictureSizes;
    private Size pictureSize;
    /**
     * Set when fitLayoutToPreview resized the view; the next restart then reuses the sizes already
     * chosen instead of matching again.
     */
    private boolean layoutChanged = false;
    /**
     * Counts nested surfaceChanged calls: 1 for a direct callback, 2 when restartPreview retries
     * after a failed startPreview.
     */
    private int resizeDepth = 0;

    public CameraPreview(Activity activity, Camera camera, int cameraId) {
        super(activity);
        this.activity = activity; 
        this.camera = camera;
        this.cameraId = cameraId;

        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        Camera.Parameters params = camera.getParameters();
        previewSizes = params.getSupportedPreviewSizes();
        pictureSizes = params.getSupportedPictureSizes();
    }

    private void restartPreview(int w, int h) {
        if (camera == null) {
            return;
        }

        camera.stopPreview();

        boolean portrait = isPortrait();
        // If we already found a preview size, don't re-do the math
        if (!layoutChanged) {
            previewSize = matchPreviewSize(portrait, w, h);
            pictureSize = matchPictureSize(previewSize);

            layoutChanged = fitLayoutToPreview(portrait, w, h, previewSize);
            // At depth 1 a resize returns with the preview stopped, waiting for the relayout's
            // surfaceChanged; inside a retry (depth 2) it goes on with the new sizes.
            if (layoutChanged && resizeDepth <= 1) {
                // If the layout changed, bail on the first call and let the
                // next call (triggered via surfaceChanged()) restart the preview.
                return;
            }
        }

        setCameraDisplayOrientation(camera.getParameters());

        // Cleared so the next surface change matches sizes again.
        layoutChanged = false;

        try {
            camera.startPreview();
        } catch (Exception ex) {
            // You can end up with a preview size it can't use, when that
            // happens try the next match in the list.
            previewSizes.remove(previewSize);
            // The failing size was just removed, so the nested call picks the next nearest ratio;
            // once none remain it only logs and the preview stays stopped.
            if (previewSizes.size() > 0) {
                // Short circuit the actual listener to let the width/height
                // values update.
                this.surfaceChanged(null, 0, w, h);
            } else {
                Logger2.errorForScript("Preview gave up...!");
            }
        }
    }

    /**
     * Prefers a picture size exactly equal to the preview size, otherwise the nearest aspect
     * ratio; strict < keeps the first of equal matches, and an empty list gives null.
     */
    private Size matchPictureSize(Size previewSize) {
        for (Size pSize : pictureSizes) {
            if (pSize.equals(previewSize)) {
                return pSize;
            }
        }

        // Example: preview 1280x720 (ratio 1.78) picks 1920x1080 (diff 0) over 1600x1200 (diff
        // 0.44).
        float ratio = previewSize.width / (float) previewSize.height;
        float min = Float.MAX_VALUE;
        Size result = null;
        for (Size pSize : pictureSizes) {
            float pRatio = pSize.width / (float) pSize.height;
            float diff = Math.abs(ratio - pRatio);
            if (diff < min) {
                min = diff;
                result = pSize;
            }
        }

        return result;
    }

    private Size matchPreviewSize(boolean portrait, int w, int h) {
        int previewWidth = w;
        int previewHeight = h;

        // In portrait the view's sides are swapped first, so a 720x1280 view gives ratio 1280/720
        // ≈ 1.78 to compare against sizes such as 1920x1080.
        if (portrait) {
            int temp = previewWidth;
            previewWidth = previewHeight;
            previewHeight = temp;
        }

        float ratio = previewWidth / (float) previewHeight;
        float min = Float.MAX_VALUE;
        Size bestSize = null;
        for (Size size : previewSizes) {
            float candidate = size.width / (float) size.height;
            float diff = Math.abs(ratio - candidate);
            // Strict < keeps the first of equally close sizes; an empty list returns null.
            if (diff < min) {
                min = diff;
                bestSize = size;
            }
        }

        return bestSize;
    }

    private boolean fitLayoutToPreview(boolean portrait, int containerWidth, int containerHeight, Size previewSize) {
        int previewWidth;
        int previewHeight;

        if (portrait) {
            previewWidth = previewSize.width;
            previewHeight = previewSize.height;
        } else {
            previewWidth = previewSize.height;
            previewHeight = previewSize.width;
        }

        // Scales the preview to fit inside the container while keeping its ratio. Landscape,
        // 1280x720 preview, 1920x1000 container: sides become 720 and 1280, scale = min(1920/1280,
        // 1000/720) ≈ 1.389, giving 1777x1000.
        float initialScale = Math.min(containerWidth / (float) previewHeight, containerHeight / (float) previewWidth);
        int finalWidth = (int) (initialScale * previewHeight);
        int finalHeight = (int) (initialScale * previewWidth);

        boolean layoutChanged;

        ViewGroup.LayoutParams params = getLayoutParams();
        // Returns true only when the computed size differs from the current one, which makes
        // restartPreview bail and wait for the next callback.
        if (finalWidth != getWidth() || finalHeight != getHeight()) {
            params.height = finalHeight;
            params.width = finalWidth;
            setLayoutParams(params);
            layoutChanged = true;
        } else {
            layoutChanged = false;
        }

        return layoutChanged;
    }

    private void setCameraDisplayOrientation(Camera.Parameters params) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        CameraInfo cameraInfo = new CameraInfo();
        Camera.getCameraInfo(cameraId, cameraInfo);

        // Example: back camera mounted at 90 with rotation 1 gives (90 - 90 + 360) % 360 = 0;
        // front camera at 270 with rotation 0 gives 270, then (360 - 270) % 360 = 90.
        int clockwiseRotationAngle = orientationTable.get(rotation);
        int lockOnAngle;
        if (cameraInfo.facing == CameraInfo.CAMERA_FACING_FRONT) {
            lockOnAngle = (cameraInfo.orientation + clockwiseRotationAngle) % 360;
            lockOnAngle = (360 - lockOnAngle) % 360;
        } else { // back-facing
            lockOnAngle = (cameraInfo.orientation - clockwiseRotationAngle + 360) % 360;
        }

        camera.setDisplayOrientation(lockOnAngle);

        // Uses the sizes chosen in restartPreview, so it must run after they are matched.
        params.setPreviewSize(previewSize.width, previewSize.height);
        params.setPictureSize(pictureSize.width, pictureSize.height);
        camera.setParameters(params);
    }

    public void triggerAutoFocus() {
        if (camera != null) {
            try {
                // The callback only logs the result; a RuntimeException from autoFocus is caught
                // and logged too.
                camera.autoFocus(new AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        Logger2.debug("autofocus: " + success);
                    }
                });
            } catch (RuntimeException e) {
                Logger2.debug("Camera released already");
            }
        }
    }

    // SURFACE CALLBACKS -----------------------------------------------------------------------
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        // The increment and decrement around restartPreview let it tell a direct callback from its
        // own retry.
        resizeDepth++;
        restartPreview(w, h);
        resizeDepth--;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera is null after surfaceDestroyed or a failed attach, leaving nothing to set up.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);

            Camera.Parameters params = camera.getParameters();
            List<String> focusModes = params.getSupportedFocusModes();
            // Auto focus is set only when the camera lists it as supported.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                // set the focus mode
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                camera.setParameters(params);
            }
        } catch (IOException exception) {
            // Release the camera on IOExceptions
            camera.release();
            // Nulled after release so later callbacks and triggerAutoFocus skip the camera.
            camera = null;
            Logger2.errorForScript("Error setting camera preview: " + exception.getMessage());
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Releasing here means a later surfaceCreated finds camera null and shows no preview.
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
    
    private boolean isLandscape() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }
    
    /**
     * Orientations other than portrait, including undefined, count as not portrait.
     */
    private boolean isPortrait() {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
