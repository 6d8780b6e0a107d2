/*
 * Holds a resize request: size, offset, close-button position and whether the area may extend off
 * screen. ResizePropertiesParser requires width, height, offsetX and offsetY and rejects negative
 * sizes with RuntimeException. It fills in defaults for the two optional fields before reading any
 * overrides. ClosePosition maps the hyphenated JSON strings to its constants.
 */
package com.braneria.sdk.core.mraid;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class ResizeProperties {
    private int width;
    private int height;
    private int offsetX;
    private int offsetY;
    private ClosePosition customClosePosition;
    private boolean allowOffScreen;
    
    private ResizeProperties() {
        //Empty private constructor
    }
    
    /**
     * Each constant keeps its JSON spelling, which toString returns.
     */
    enum ClosePosition {
        TOP_LEFT("top-left"), 
        TOP_RIGHT("top-right"), 
        BOTTOM_LEFT("bottom-left"), 
        BOTTOM_RIGHT("bottom-right"), 
        CENTER("center"), 
        TOP_CENTER("top-center"), 
        BOTTOM_CENTER("bottom-center");
        
        final String value;
        
        ClosePosition(String value) {
            this.value = value;
        }
        
        /**
         * Matching ignores case. The valueOf fallback still accepts exact constant names such as
         * "TOP_LEFT", whose lowercase form "top_left" matches no hyphenated value; anything else
         * throws IllegalArgumentException.
         */
        public static ClosePosition fromString(String value) {
            if (value.toLowerCase().equals("top-left")) {
                return TOP_LEFT;
            }
            
            if (value.toLowerCase().equals("top-right")) {
                return TOP_RIGHT;
            }
            
            if (value.toLowerCase().equals("bottom-left")) {
                return BOTTOM_LEFT;
            }
            
            if (value.toLowerCase().equals("bottom-right")) {
                return BOTTOM_RIGHT;
            }
            
            if (value.toLowerCase().equals("center")) {
                return CENTER;
            }
            
            if (value.toLowerCase().equals("top-center")) {
                return TOP_CENTER;
            }
            
            if (value.toLowerCase().equals("bottom-center")) {
                return BOTTOM_CENTER;
            }
            
            return valueOf(value);
        }
        
        public String toString() {
            return value;
        }
    }
    
    public static class ResizePropertiesParser implements JsonParser<ResizeProperties> {   
        @Override
        public ResizeProperties parse(JSONObject json) throws JSONException {
            ResizeProperties r = new ResizeProperties();

            // A missing required field throws an unchecked RuntimeException rather than
            // JSONException, so callers catching only JSONException will not catch it.
            if (!json.has("width") || !json.has("height") || !json.has("offsetX") || !json.has("offsetY")) {
                throw new RuntimeException("ResizeProperties must supply all these fields: width, height, offsetX, offsetY, ");
            }
                
            r.width = json.getInt("width");
            r.height = json.getInt("height");
            
            // Zero passes these checks; only values below 0 throw.
            if (r.width < 0) {
                throw new RuntimeException("Invalid width = " + r.width + ". Resize property width must be a positive integer.");
            }
            
            if (r.height < 0) {
                throw new RuntimeException("Invalid height = " + r.height +". Resize property height must be a positive integer.");
            }
            
            // Offsets are not range-checked and may be negative.
            r.offsetX = json.getInt("offsetX");
            r.offsetY = json.getInt("offsetY");
            
            // Set default values
            r.allowOffScreen = true;
            // Defaults are set first so that the optional fields below can override them.
            r.customClosePosition = ClosePosition.TOP_RIGHT;
            
            if (json.has("allowOffScreen")) {
                // org.json's getBoolean also accepts the strings "true" and "false".
                r.allowOffScreen = json.getBoolean("allowOffScreen");
            }
            
            if (json.has("customClosePosition")) {
                // An unrecognised position throws IllegalArgumentException straight out of parse.
                r.customClosePosition = ClosePosition.fromString(json.getString("customClosePosition"));
            }
            
            return r;
        }
    }

    public ClosePosition getCustomClosePosition() {
        return customClosePosition;
    }

    public int getHeight() {
        return height;
    }

    public int getOffsetX() {
        return offsetX;
    }

    public int getOffsetY() {
        return offsetY;
    }

    public int getWidth() {
        return width;
    }

    public boolean isAllowOffScreen() {
        return allowOffScreen;
    }

    public void setAllowOffScreen(boolean allowOffScreen) {
        this.allowOffScreen = allowOffScreen;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setCustomClosePosition(ClosePosition customClosePosition) {
        this.customClosePosition = customClosePosition;
    }

    public void setWidth(int width) {
        this.width = width;
    }
    
    @Override
    public String toString() {
        return "JsResizeProperty{" +
                "allowOffScreen=" + allowOffScreen +
                ", customClosePosition=" + customClosePosition +
                ", width=" + width +
                ", height=" + height +
                ", offsetX=" + offsetX +
                ", offsetY=" + offsetY +
                '}';
    }
}
