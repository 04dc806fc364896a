/*
 * Checks that a new ZenmelioTimer counts without a start call, and that interrupting it ends its
 * thread within two seconds.
 */
package zenmelio.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ZenmelioTimerTest {
	@Test(timeout = 10000)
	public void countsUntilInterrupted() throws Exception {
		ZenmelioTimer timer = new ZenmelioTimer();
		Thread.sleep(200);
		assertTrue(timer.getCurrenttime() > 0);
		timer.interrupt();
		timer.join(2000);
		assertFalse(timer.isAlive());
	}
}
