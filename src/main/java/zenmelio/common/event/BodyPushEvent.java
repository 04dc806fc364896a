/*
 * Looks up the pushed body by ID when performed and does nothing if the lookup gives null.
 * Otherwise each body's eventPush runs with the other body, the pusher's first.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * A client's report that its body pushes another.
 */
public class BodyPushEvent implements BodyEvent {
	private int targetID;

	public BodyPushEvent(int targetID) {
		this.targetID = targetID;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		Body target = bstage.getBody(targetID);
		if (target != null) {
			bodys[0].eventPush(bstage.getEventHandler(), bstage, target);
			target.eventPush(bstage.getEventHandler(), bstage, bodys[0]);
		}
	}

	public int getTargetID() {
		return targetID;
	}
}
