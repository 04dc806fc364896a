/*
 * Moves the first target body to a stored position and sets the vector that getVelocity returns to
 * (0, 0). The body's direction and time are left as they were.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;
import zenmelio.common.math.BVector2f;

/**
 * Puts a body at a position and stops it.
 */
public class BodySetPotisionEvent implements BodyEvent {
	private BVector2f position;

	public BodySetPotisionEvent(BVector2f position) {
		this.position = new BVector2f(position);
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		bodys[0].setPosition(position);
		bodys[0].getVelocity().set(0, 0);
	}

	public BVector2f getPosition() {
		return position;
	}
}
