/*
 * Sets the stage's message of the given type when performed. It touches no body, so the target
 * array it is scheduled with is never read.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * Sets a message of the stage.
 */
public class BodyStageMessageEvent implements BodyEvent {
	private byte type;
	private String message;

	public BodyStageMessageEvent(byte type, String message) {
		this.type = type;
		this.message = message;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		bstage.setStageMessage(type, message);
	}

	public byte getType() {
		return type;
	}

	public String getMessage() {
		return message;
	}
}
