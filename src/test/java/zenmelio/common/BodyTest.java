/*
 * Tests that Body moves by velocity times the time since its last update in milliseconds, that it
 * keeps its own copies of the vectors it is given, and that state-bit changes record the time of
 * the last update.
 */
package zenmelio.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import zenmelio.common.math.BVector2f;

public class BodyTest {
	private static final float DELTA = 1e-4f;

	@Test
	public void updateMovesSinceLastUpdate() {
		Body b = new Body();
		b.setPosition(new BVector2f(1.5f, 1.5f));
		b.setVelocity(new BVector2f(2, -1));
		b.setCurrentTime(1000);
		// 500 ms at (2, -1) per second moves (1, -0.5), from (1.5, 1.5) to (2.5, 1.0).
		b.update(1500);
		assertEquals(2.5f, b.getPosition().x, DELTA);
		assertEquals(1.0f, b.getPosition().y, DELTA);
		assertEquals(1500, b.getLastUpdate());
		// the next step counts from 1500, not from 1000
		b.update(1750);
		// 250 ms more at 2 per second adds 0.5, giving 3.0; counting from 1000 would give 4.0.
		assertEquals(3.0f, b.getPosition().x, DELTA);
	}

	@Test
	public void setPositionAndVelocityCopy() {
		// BStagePanel hands one vector to every body
		BVector2f v = new BVector2f(1, 2);
		Body a = new Body();
		Body b = new Body();
		a.setPosition(v);
		a.setVelocity(v);
		b.setPosition(v);
		// Changing v after the setters leaves both bodies unchanged, so each setter takes a copy.
		v.set(9, 9);
		assertEquals(new BVector2f(1, 2), a.getPosition());
		assertEquals(new BVector2f(1, 2), a.getVelocity());
		// A new body starts from time 0, so one second at (1, 2) moves (1, 2) to (2, 4), and the
		// velocity stays (1, 2).
		a.update(1000);
		assertEquals(new BVector2f(2, 4), a.getPosition());
		assertEquals(new BVector2f(1, 2), a.getVelocity());
		assertEquals(new BVector2f(1, 2), b.getPosition());
	}

	@Test
	public void stateChangeStampsLastUpdate() {
		Body b = new Body();
		b.update(700);
		// The stamp is the time of the last update (700), not a clock reading.
		b.enableState(2 | 4);
		assertEquals(700, b.getLastStateChange());
		b.update(900);
		b.disableState(2);
		assertEquals(900, b.getLastStateChange());
		b.update(1200);
		// setState replaces the whole set; going from 4 to 4|32 is a change, so the stamp moves to
		// 1200.
		b.setState(4 | 32);
		assertEquals(1200, b.getLastStateChange());
		// enabling a bit already set is no change
		b.update(1500);
		b.enableState(4);
		assertEquals(1200, b.getLastStateChange());
		// every bit must be set
		assertTrue(b.isState(4 | 32));
		assertFalse(b.isState(2 | 4));
	}
}
