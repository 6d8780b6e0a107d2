/*
 * A FileProvider subclass whose constructor hands the provider_paths XML resource to its
 * superclass.
 */
package com.dradebex.utils;

import androidx.core.content.FileProvider;

import com.dradebex.R;

public class AppFileProvider extends FileProvider {

    public AppFileProvider() {
        super(R.xml.provider_paths);
    }
}
