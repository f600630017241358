/*
 * Tests whether a point lies inside a polygon whose vertices are added in order through the nested
 * Builder. The vertex list is fixed once build is called.
 */
package com.brinofen.rentarix.consult.util.recommend;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Type Polygon
 * @Desc 多边形，判断点击的点是否落在六边形内
 */
public class Polygon {

	private final List<Point> mVertexes;

	private Polygon(List<Point> vertexes) {
		mVertexes = vertexes;
	}

	public static Builder Builder() {
		return new Builder();
	}

	/**
	 * 射线法：从该点向右的射线与边相交奇数次则在多边形内
	 */
	public boolean contains(Point point) {
		boolean inside = false;
		int size = mVertexes.size();
		// j starts at the last vertex and then trails i, so each pass checks the edge between
		// neighbours, with the closing edge from last to first coming first; with no vertices the
		// loop never runs and the result is false.
		for (int i = 0, j = size - 1; i < size; j = i++) {
			Point a = mVertexes.get(i);
			Point b = mVertexes.get(j);
			// The y test comes first and short-circuits, so a horizontal edge (a.y equals b.y)
			// never reaches the division. For the square (0,0),(10,0),(10,10),(0,10) and point
			// (5,5), only the edges at x=0 and x=10 straddle y=5, and only 5 < 10 holds, so inside
			// flips once to true.
			if ((a.y > point.y) != (b.y > point.y)
					&& point.x < (b.x - a.x) * (point.y - a.y) / (b.y - a.y) + a.x) {
				inside = !inside;
			}
		}
		return inside;
	}

	public static class Builder {

		private final List<Point> mVertexes = new ArrayList<Point>();

		/**
		 * 按顺序添加顶点
		 */
		public void addVertex(Point point) {
			mVertexes.add(point);
		}

		public Polygon build() {
			return new Polygon(mVertexes);
		}
	}
}
