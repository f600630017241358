package com.brinofen.rentarix.consult.util.recommend;

/**
 * 
 * @Type Point
 * @Desc 平面上的点
 */
public class Point {

	/**
	 * Float coordinates with public, mutable fields.
	 */
	public float x;
	public float y;

	public Point(float x, float y) {
		this.x = x;
		this.y = y;
	}
}
