/*
 * HashMap of url parameters whose getOrEmpty yields an empty string instead of null.
 */
package com.braneria.sdk.core.cta;

import java.util.HashMap;

public class ParameterMap extends HashMap<String, String>
{
    public String getOrEmpty(String key)
    {
        String value = super.get(key);
        return value == null ? "" : value;
    }
}
