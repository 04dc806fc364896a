/*
 * Applies a state value to the first target body as a replacement (type 0), an enable (type 1) or
 * a disable (type 2). It then calls eventStateChange with the type and state, even for an unknown
 * type that changed nothing.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * Changes a body's state bits: type 0 sets, 1 enables, 2 disables them.
 */
public class BodyStateEvent implements BodyEvent {
	private byte type;
	private int state;

	public BodyStateEvent(byte type, int state) {
		this.type = type;
		this.state = state;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		if (type == 0) {
			bodys[0].setState(state);
		} else if (type == 1) {
			bodys[0].enableState(state);
		} else if (type == 2) {
			bodys[0].disableState(state);
		}
		bodys[0].eventStateChange(bstage.getEventHandler(), bstage, type, state);
	}

	public byte getType() {
		return type;
	}

	public int getState() {
		return state;
	}
}
