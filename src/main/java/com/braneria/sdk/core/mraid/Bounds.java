/*
 * Holds a mutable rectangle made of four ints: a position (x, y) and a size (width, height). The
 * setters can change it after construction, and asMap exports it as a map keyed by those four
 * names.
 */
package com.braneria.sdk.core.mraid;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * This is a simple class for holding bounds. 
 *
 */
public class Bounds implements MapProvider<String, Integer>{
	
	@Override
	public Map<String, Integer> asMap() {
		// A new map is built on each call, so changes a caller makes to it do not reach these
		// fields.
		Map<String, Integer> map = new HashMap<String, Integer>();
		
		map.put("x", new Integer(x));
		map.put("y", new Integer(y));
		map.put("width", new Integer(width));
		map.put("height", new Integer(height));
		
		return map;
	}

	private int x;
	private int y;
	private int width;
	private int height;
	
	/**
	 * Bounds constructor.
	 * 
	 * @param x
	 * @param y
	 * @param width
	 * @param height
	 */
	public Bounds(
			int x,
			int y,
			int width,
			int height){
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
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

	public void setHeight(int height) {
		this.height = height;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}
}
