/*
 * Subtracts, adds or sets the first target body's health, depending on the type; an unknown type
 * changes nothing. If health goes from above 0 to 0 or below, it schedules a state event at the
 * current time that enables state 2.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * Changes a body's health; a body whose health falls to 0 goes down (state 2).
 */
public class BodyHealthEvent implements BodyEvent {
	public static final byte SUB = 0;
	public static final byte ADD = 1;
	public static final byte SET = 2;

	private byte type;
	private int health;

	public BodyHealthEvent(byte type, int health) {
		this.type = type;
		this.health = health;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		Body body = bodys[0];
		int before = body.getHealth();
		if (type == SUB) {
			body.setHealth(before - health);
		} else if (type == ADD) {
			body.setHealth(before + health);
		} else if (type == SET) {
			body.setHealth(health);
		}
		// Checking before > 0 fires this only on the crossing. For example, 5 minus 8 gives -3 and
		// triggers it, but a second hit starting from -3 does not.
		if (before > 0 && body.getHealth() <= 0) {
			long currenttime = eventThread.getCurrentTime();
			bstage.getEventHandler().state(currenttime, currenttime, body, (byte) 1, 2);
		}
	}

	public byte getType() {
		return type;
	}

	public int gethealth() {
		return health;
	}
}
