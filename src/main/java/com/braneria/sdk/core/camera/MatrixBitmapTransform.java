/*
 * Rotates a bitmap through a Matrix: portrait combines a horizontal mirror with a 270° turn,
 * landscape turns 90°, and ROTATION_180 leaves the turn out in both. The whole source is copied
 * without filtering.
 */
package com.braneria.sdk.core.camera;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.Surface;

public class MatrixBitmapTransform implements BitmapTransform {

    @Override
    public Bitmap transform(Bitmap source, boolean isPortrait, int rotation) {
        Matrix m = new Matrix();

        if (isPortrait) {
            m.preScale(-1, 1);
        }
        if (isPortrait) {
            // Portrait
            if (rotation == Surface.ROTATION_180) {
                // Do nothing
            } else {
                // preRotate pre-concatenates, so the turn is applied to pixels before the mirror
                // set above.
                m.preRotate(270);
            }
        } else {
            // Landscape
            if (rotation == Surface.ROTATION_180) {
                // Do nothing;
            } else {
                m.preRotate(90);
            }
        }

        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), m, false);
    }
}
