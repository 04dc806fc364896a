/*
 * Carries only a sound code. perform leaves the stage and the bodies untouched, so the code
 * matters only to readers of getSound.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * Plays a sound on the clients.
 */
public class BodySoundEvent implements BodyEvent {
	private byte sound;

	public BodySoundEvent(byte sound) {
		this.sound = sound;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
	}

	public byte getSound() {
		return sound;
	}
}
