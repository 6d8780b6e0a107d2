/*
 * Extracts key-value pairs from text such as name:{a:1|b:2}, where the whole string must end with
 * a closing brace; otherwise an empty map is returned.
 */
package com.braneria.sdk.utils;

import com.braneria.sdk.core.cta.ParameterMap;

public class ParameterParser {

    
    public static ParameterMap parse(String text) {
        ParameterMap parameters = new ParameterMap();
        
        if ( !text.matches(".*:\\{.*\\}") ) {
           return parameters;
        }  
        // Time to parse the parameters from the returned string
        int firstIndex = text.indexOf("{");
        int secondIndex = text.indexOf("}");
        String paramString = text.substring(firstIndex + 1 , secondIndex);
        String[] paramStrings = paramString.split("\\|");
        for ( String str : paramStrings) {
            String[] paramArray = str.trim().split(":");
            String key = paramArray[0];
            String value = null;
            if ( paramArray.length > 2 ) {
                // The value itself contains ':', so rejoin all parts after the key
                value = "";
                for (int i = 1; i < paramArray.length - 1 ; i++ ) {
                    value += paramArray[i] + ":";
                }
                value += paramArray[paramArray.length - 1];
                paramArray[1] = value;
            }
            // Pieces with no colon, or with nothing after it such as k:, are dropped because split
            // discards trailing empty strings.
            if ( paramArray.length >= 2 ) {
                parameters.put(key, paramArray[1].trim());
            }
            
        }
        return parameters;
        
    }
    private ParameterParser() {}
}
