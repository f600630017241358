/*
 * Builds the hexagon the element view hit-tests against and checks Polygon.contains. Points inside
 * it are accepted, while the cut-off corners and a point past its right edge are rejected.
 */
package com.brinofen.rentarix.consult.util.recommend;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class PolygonTest {

	@Test
	public void hexagonHitTestTakesInsidePointsOnly() {
		// the element view's hexagon: width 86, edge 50, arrow 25 (as ElementView.contains builds it)
		Polygon.Builder builder = Polygon.Builder();
		builder.addVertex(new Point(0, 25));
		builder.addVertex(new Point(0, 75));
		builder.addVertex(new Point(43, 100));
		builder.addVertex(new Point(86, 75));
		builder.addVertex(new Point(86, 25));
		builder.addVertex(new Point(43, 0));
		Polygon hexagon = builder.build();
		assertTrue(hexagon.contains(new Point(43, 50)));
		// (43,3) lies just below the top vertex, so it is inside. (2,2) lies above the slanted
		// edge from (0,25) to (43,0), and (84,98) lies below the edge from (43,100) to (86,75), so
		// both fall outside.
		assertTrue(hexagon.contains(new Point(43, 3)));
		assertFalse(hexagon.contains(new Point(2, 2)));
		assertFalse(hexagon.contains(new Point(84, 98)));
		assertFalse(hexagon.contains(new Point(90, 50)));
	}
}
