package com.braneria.sdk.utils;

import android.text.TextUtils;

import java.util.HashSet;

public class EncodedStringSet extends HashSet<String> {

    /**
     * Return all the members of the set joined into one String, using "%20"
     * as the delimiter.
     *
     * @return A String with all of the set members delimited by "%20".
     */
    public String joinEncoded() {
        // HashSet order is unspecified, so member order in the result can vary.
        return TextUtils.join("%20", this);
    }
}
