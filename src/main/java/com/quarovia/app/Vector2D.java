/*
 * A PointF with in-place normalization and a signed angle between two vectors.
 */
package com.quarovia.app;

import android.graphics.PointF;

public class Vector2D extends PointF {
	public Vector2D(float x, float y) {
		super(x, y);
	}

	public Vector2D() {
		super();
	}
	
	
	/**
	 * Normalizes both arguments in place; start (1,0) and end (0,1) give 90 degrees.
	 */
	public static float getAngle(Vector2D start, Vector2D end) {
		start.normalize();
		end.normalize();
		double angle = Math.atan2(end.y, end.x) - Math.atan2(start.y,start.x);
		return (float) (angle * 180 / Math.PI);
	}


	public void normalize() {
		float h = (float) Math.sqrt(x*x + y*y);
		x = x/h;
		y = y/h;
	}
}
