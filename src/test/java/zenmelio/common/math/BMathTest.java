package zenmelio.common.math;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import org.junit.Test;

import zenmelio.common.DataManager;

public class BMathTest {
	private static final float DELTA = 1e-3f;

	/**
	 * Half size 0.5, so a wall fills its cell: the walls at 1.5 and 2.5 meet at x 2.0.
	 */
	private final BPolygon wall = new BPolygon(BPolygon.SQUARE, 0.5f);
	/**
	 * Corners 0.3 from the centre: at x 2.8 the corner reaches 3.1, past the wall face at 3.0; at
	 * 2.7 it stops at 3.0.
	 */
	private final BPolygon man = new BPolygon(BPolygon.DIAGONAL_SQUARE, 0.3f);
	private final BVector2f still = new BVector2f();

	@Test
	public void isIntersect() {
		// walls side by side only touch
		assertFalse(BMath.isIntersect(new BVector2f(1.5f, 1.5f), wall, new BVector2f(2.5f, 1.5f), wall));
		assertTrue(BMath.isIntersect(new BVector2f(1.5f, 1.5f), wall, new BVector2f(2.4f, 1.5f), wall));
		// a man's diamond against a wall
		assertTrue(BMath.isIntersect(new BVector2f(2.8f, 1.5f), man, new BVector2f(3.5f, 1.5f), wall));
		assertFalse(BMath.isIntersect(new BVector2f(2.7f, 1.5f), man, new BVector2f(3.5f, 1.5f), wall));
		// the diamond's corner misses the wall's corner
		assertFalse(BMath.isIntersect(new BVector2f(2.8f, 0.8f), man, new BVector2f(3.5f, 1.5f), wall));
		// An empty polygon intersects nothing, even at the same centre.
		assertFalse(BMath.isIntersect(new BVector2f(1.5f, 1.5f), new BPolygon(), new BVector2f(1.5f, 1.5f), wall));
	}

	@Test
	public void getClosestIntersection() {
		BVector2f bomb = new BVector2f(1.5f, 1.5f);
		BVector2f end = new BVector2f(5.5f, 1.5f);
		// Distance to the near face: 3.0 - 1.5 = 1.5. Below it, 2.0 - 1.5 = 0.5, and 0 when the
		// start is inside the wall.
		assertEquals(1.5f, BMath.getClosestIntersection(bomb, end, new BVector2f(3.5f, 1.5f), wall), DELTA);
		assertEquals(0.5f, BMath.getClosestIntersection(bomb, end, new BVector2f(2.5f, 1.5f), wall), DELTA);
		assertEquals(0f, BMath.getClosestIntersection(bomb, end, bomb, wall), DELTA);
		// a wall in the next row, and one beyond the end
		assertTrue(Float.isNaN(BMath.getClosestIntersection(bomb, end, new BVector2f(3.5f, 2.5f), wall)));
		assertTrue(Float.isNaN(BMath.getClosestIntersection(bomb, end, new BVector2f(7.5f, 1.5f), wall)));
	}

	@Test
	public void nextCollidPoint() {
		BVector2f n1 = new BVector2f();
		BVector2f n2 = new BVector2f();
		// a man at 2 cells/s toward the wall on his right: 0.4 cell to go
		float t = BMath.nextCollidPoint(n1, n2, new BVector2f(2.3f, 1.5f), man, new BVector2f(2, 0),
				new BVector2f(3.5f, 1.5f), wall, still);
		// t = 0.4 / 2 = 0.2 s. n1 and n2 come back opposite along x.
		assertEquals(0.2f, t, DELTA);
		assertEquals(1f, n2.x, DELTA);
		assertEquals(0f, n2.y, DELTA);
		assertEquals(-1f, n1.x, DELTA);
		// the same, upward into a wall above him
		t = BMath.nextCollidPoint(n1, n2, new BVector2f(1.5f, 2.5f), man, new BVector2f(0, -1),
				new BVector2f(1.5f, 1.5f), wall, still);
		// The top corner is at 2.2 and the wall bottom at 2.0: 0.2 at 1 cell/s.
		assertEquals(0.2f, t, DELTA);
		assertEquals(-1f, n2.y, DELTA);
		// touching a wall and pushing into it
		t = BMath.nextCollidPoint(n1, n2, new BVector2f(3.2f, 1.5f), man, new BVector2f(2, 0),
				new BVector2f(4f, 1.5f), wall, still);
		// The corner at 3.5 already lies on the wall face 4 - 0.5, so t is 0.
		assertEquals(0f, t, DELTA);
	}

	@Test
	public void nextCollidPointNone() {
		BVector2f n1 = new BVector2f();
		BVector2f n2 = new BVector2f();
		BVector2f wallPos = new BVector2f(1.5f, 1.5f);
		// sliding along the wall below it that he touches
		BVector2f manPos = new BVector2f(1.5f, 2.3f);
		// The top corner at 2.0 lies on the wall's bottom face; moving along it gives no hit.
		assertTrue(Float.isNaN(BMath.nextCollidPoint(n1, n2, manPos, man, new BVector2f(2, 0), wallPos, wall, still)));
		// moving away from it
		assertTrue(Float.isNaN(BMath.nextCollidPoint(n1, n2, manPos, man, new BVector2f(0, 2), wallPos, wall, still)));
		// passing by in the next row
		assertTrue(Float.isNaN(BMath.nextCollidPoint(n1, n2, new BVector2f(0.5f, 2.5f), man, new BVector2f(2, 0), wallPos, wall, still)));
	}

	@Test
	public void crossPolygonOverTheWire() throws Exception {
		// a bomb's fire, reaching 2 cells right and 1 down
		BPolygon fire = new BPolygon(BPolygon.CROSS, 0.2f, new float[] { 2, 0, 0, 1 });
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataManager.outputData(new DataOutputStream(bytes), fire);
		BPolygon got = DataManager.inputBPolygon(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals(BPolygon.CROSS, got.getType());
		assertEquals(0.2f, got.getWidth(), DELTA);
		// Arm length 2 plus width 0.2.
		assertEquals(2.2f, got.getVertices()[0][0].x, DELTA);
		// The arm tip at 1.5 + 2.2 = 3.7 lies inside the wall spanning 3.0 to 4.0.
		assertTrue(BMath.isIntersect(new BVector2f(1.5f, 1.5f), got, new BVector2f(3.5f, 1.5f), wall));
	}
}
