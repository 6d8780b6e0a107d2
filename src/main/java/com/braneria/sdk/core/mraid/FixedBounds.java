/*
 * An immutable counterpart of Bounds: position and size are fixed at construction, and asMap
 * exports them under the keys x, y, width and height.
 */
package com.braneria.sdk.core.mraid;

import java.util.HashMap;
import java.util.Map;

public class FixedBounds implements MapProvider<String, Integer>{
        private final int x;
        private final int y;
        private final int width;
        private final int height;
        
        /**
         * FixedBounds constructor.
         * 
         * @param x
         * @param y
         * @param width
         * @param height
         */
        public FixedBounds(
        		int x,
        		int y,
                int width,
                int height){
        	this.x = x;
			this.y = y;
        	this.width = width;
            this.height = height;
        }

        @Override
        public Map<String, Integer> asMap() {
            // A new map is returned on each call; editing it leaves this object unchanged.
            Map<String, Integer> map = new HashMap<String, Integer>();
            
            map.put("x", new Integer(x));
            map.put("y", new Integer(y));
            map.put("width", new Integer(width));
            map.put("height", new Integer(height));
            
            return map;
        }

		public int getHeight() {
			return height;
		}

		public int getWidth() {
			return width;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}
}
