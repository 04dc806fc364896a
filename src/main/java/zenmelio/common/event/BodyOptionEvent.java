/*
 * Sets one option on the first target body to a byte value. EventHandler.option narrows an int to
 * that byte before building this event.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * Sets one of a body's options.
 */
public class BodyOptionEvent implements BodyEvent {
	private int type;
	private byte value;

	public BodyOptionEvent(int type, byte value) {
		this.type = type;
		this.value = value;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		bodys[0].setOption(type, value);
	}

	public int getType() {
		return type;
	}

	public byte getValue() {
		return value;
	}
}
