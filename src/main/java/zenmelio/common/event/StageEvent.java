package zenmelio.common.event;

import zenmelio.common.Body;

/**
 * A BodyEvent scheduled for a time, with the bodies it happens to.
 */
public class StageEvent {
	private long time;
	private Body[] targets;
	private BodyEvent bodyEvent;

	public StageEvent(long time, Body[] targets, BodyEvent bodyEvent) {
		this.time = time;
		this.targets = targets;
		this.bodyEvent = bodyEvent;
	}

	public long getTime() {
		return time;
	}

	public Body[] getTargets() {
		return targets;
	}

	public BodyEvent getBodyEvent() {
		return bodyEvent;
	}
}
