package com.landavan.zampona.util;

/**
 * Axis-aligned box of a note in the instrument's note space, from a layout "rect" array
 * [x, y, width, height].
 */
public class Rectangle {

	private final float left;
	private final float top;
	private final float width;
	private final float height;

	public Rectangle(float left, float top, float width, float height) {
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
	}

	public float getLeft() {
		return left;
	}

	public float getTop() {
		return top;
	}

	public float getWidth() {
		return width;
	}

	public float getHeight() {
		return height;
	}
}
