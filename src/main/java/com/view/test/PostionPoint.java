/*
 * Immutable value object for a marker: its x and y in the map image's own pixels, and its name,
 * with no scaling applied.
 */
package com.view.test;

/**
 * A named marker point, in pixels of the map image.
 */
public class PostionPoint {
	private int pointX;
	private int pointY;
	private String name;

	public PostionPoint(int x, int y, String name) {
		this.pointX = x;
		this.pointY = y;
		this.name = name;
	}

	public int getPointX() {
		return pointX;
	}

	public int getPointY() {
		return pointY;
	}

	public String getName() {
		return name;
	}
}
