/*
 * Carries a time-limit value only. perform does nothing, so the value reaches other code only
 * through getTimeLimit.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * The time left in the game; 0 ends it.
 */
public class GameSetEvent implements BodyEvent {
	private long timeLimit;

	public GameSetEvent(long timeLimit) {
		this.timeLimit = timeLimit;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public long getTimeLimit() {
		return timeLimit;
	}
}
