/*
 * Removes the first target body from the stage. Its eventRemove hook runs first, while the body is
 * still on the stage, and the removal follows.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * Removes a body from the stage.
 */
public class BodyDeleteEvent implements BodyEvent {
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		bodys[0].eventRemove(bstage.getEventHandler(), bstage);
		bstage.removeBody(bodys[0]);
	}
}
