/*
 * Holds vectors for position, velocity and direction, built from the given ones at construction.
 * On perform it writes all three into the first target body and stamps the body with the event
 * thread's current time.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;
import zenmelio.common.math.BVector2f;

/**
 * Sets a body's position, velocity and direction.
 */
public class BodyMoveEvent implements BodyEvent {
	private BVector2f position;
	private BVector2f velocity;
	private BVector2f direction;

	public BodyMoveEvent(BVector2f position, BVector2f velocity, BVector2f direction) {
		this.position = new BVector2f(position);
		this.velocity = new BVector2f(velocity);
		this.direction = new BVector2f(direction);
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		bodys[0].setPosition(position);
		bodys[0].setVelocity(velocity);
		bodys[0].setDirection(direction);
		// The time is stamped after the new values are set, so the body's time matches its new
		// position and velocity.
		bodys[0].setCurrentTime(eventThread.getCurrentTime());
	}

	public BVector2f getPosition() {
		return position;
	}

	public BVector2f getVelocity() {
		return velocity;
	}

	public BVector2f getDirection() {
		return direction;
	}
}
