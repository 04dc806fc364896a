/*
 * An event carrying a position and an action code. On perform, both are passed to the first target
 * body's eventAction together with the stage and its event handler.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;
import zenmelio.common.math.BVector2f;

/**
 * A body's action at a position (put a bomb, fire, ...).
 */
public class BodyActionEvent implements BodyEvent {
	private BVector2f position;
	private int action;

	public BodyActionEvent(BVector2f position, int action) {
		// Builds its own vector from the one given rather than keeping the caller's reference.
		this.position = new BVector2f(position);
		this.action = action;
	}

	public BodyActionEvent(float x, float y, int action) {
		this.position = new BVector2f(x, y);
		this.action = action;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		bodys[0].eventAction(bstage.getEventHandler(), bstage, position, action);
	}

	public BVector2f getPosition() {
		return position;
	}

	public int getAction() {
		return action;
	}
}
