/*
 * Contract for making a new Bitmap from a source, given an orientation flag and rotation.
 */
package com.braneria.sdk.core.camera;

import android.graphics.Bitmap;

public interface BitmapTransform {

  public Bitmap transform(Bitmap source, boolean isPortrait, int rotation);
      
}
