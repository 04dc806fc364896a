package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * Adds a body to the stage, with a new ID if it has none.
 */
public class BodyAddEvent implements BodyEvent {
	private Body body;

	public BodyAddEvent(Body body) {
		this.body = body;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		// fire and dropped items come without an ID
		if (body.getID() == -1) {
			body.setID(bstage.getNextID());
		}
		bstage.addBody(body);
		body.setCurrentTime(eventThread.getCurrentTime());
		body.eventAdd(bstage.getEventHandler(), bstage);
	}

	public Body getBody() {
		return body;
	}
}
