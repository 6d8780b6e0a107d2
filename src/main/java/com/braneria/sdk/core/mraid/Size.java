/*
 * A mutable width and height that asMap can export. SizeParser builds a Size from a JSON object,
 * and any field the JSON lacks stays at -1.
 */
package com.braneria.sdk.core.mraid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Size implements MapProvider<String, Integer> {
	private int width;
	private int height;
	
	@Override
    public Map<String, Integer> asMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Values are autoboxed; every call returns a new map.
        map.put("width", width);
        map.put("height", height);
        
        return map;
    }
	
	/**
	 * Size constructor.
	 *
	 * @param width
	 * @param height
	 */
	public Size(int width, int height) {
	    this.width = width;
	    this.height = height;
	}
	
	/**
	 * Only SizeParser uses this constructor; -1 means the JSON had no value for that field.
	 */
	private Size() {
	    this.width = -1;
	    this.height = -1;
	}
	
	public int getHeight() {
        return height;
    }
	
	public int getWidth() {
        return width;
    }

	public void setHeight(int height) {
        this.height = height;
    }

	public void setWidth(int width) {
        this.width = width;
    }
	
	public static class SizeParser implements JsonParser<Size> {
		/**
		 * Parses a size from JSON such as
		 * {'width': 100, 'height': 200}.
		 * Missing fields stay -1.
		 * 
		 * @param json
		 * @return the parsed size
		 * @throws JSONException
		 */
		@Override
		public Size parse(JSONObject json) throws JSONException {
		    Size size = new Size();
		    
		    if (json.has("width")) {
	        	// getInt throws JSONException if the value is not convertible to an int; parse
	        	// does not catch it.
	        	size.width = json.getInt("width");
	        }
		    
		    if (json.has("height")) {
	        	size.height = json.getInt("height");
	        }
		    
			return size;
		}
		
	}	
}
