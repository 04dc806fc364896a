package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * An event on bodies, performed on the stage that the game server runs.
 */
public interface BodyEvent {
	/**
	 * Performs this event; bodys[0] is the body it happens to.
	 */
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys);
}
