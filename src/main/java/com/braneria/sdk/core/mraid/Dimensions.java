/*
 * Holds a mutable width and height that asMap can export. DimensionsParser builds an instance from
 * a JSON object, and any field the JSON lacks stays at -1.
 */
package com.braneria.sdk.core.mraid;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Dimensions implements MapProvider<String, Integer> {
	private int width;
	private int height;
	
	@Override
    public Map<String, Integer> asMap() {
        Map<String, Integer> map = new HashMap<String, Integer>();
        // Autoboxing turns the ints into Integer values; each call builds a new map.
        map.put("width", width);
        map.put("height", height);
        
        return map;
    }
	
	/**
	 * Dimensions constructor.
	 *
	 * @param width
	 * @param height
	 */
	public Dimensions(int width, int height) {
	    this.width = width;
	    this.height = height;
	}
	
	/**
	 * Only the parser uses this constructor; -1 marks a field the JSON did not supply.
	 */
	private Dimensions() {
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
	
	public static class DimensionsParser implements JsonParser<Dimensions> {
		/**
		 * Parses dimensions from JSON such as
		 * {'width': 100, 'height': 200}.
		 * Missing fields stay -1.
		 * 
		 * @param json
		 * @return the parsed dimensions
		 * @throws JSONException
		 */
		@Override
		public Dimensions parse(JSONObject json) throws JSONException {
		    Dimensions dimensions = new Dimensions();
		    
		    if (json.has("width")) {
		    	// getInt throws JSONException if the value cannot be read as an int, and that
		    	// exception leaves parse unwrapped.
		    	dimensions.width = json.getInt("width");
	        }
		    
		    if (json.has("height")) {
		    	dimensions.height = json.getInt("height");
	        }
		    
			return dimensions;
		}
		
	}	
}
