/*
 * Carries a message type and text. perform changes nothing, so these values matter only to code
 * that reads them through the getters.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * A message to the players: type 0 system, 1 login, 2 note, 3 chat.
 */
public class BodyMessageEvent implements BodyEvent {
	private byte type;
	private String message;

	public BodyMessageEvent(byte type, String message) {
		this.type = type;
		this.message = message;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public byte getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
