/*
 * Computes a bitmap's byte size as bytes per row times row count.
 */
package com.braneria.sdk.utils;

import android.graphics.Bitmap;

public class BitmapUtils {
    
    public static int getByteSize(Bitmap bitmap) {
        return bitmap.getRowBytes() * bitmap.getHeight();
    }

}
