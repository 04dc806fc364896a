/*
 * Turns game actions into timed StageEvents and passes each one to the EventThread given at
 * construction. Each method wraps its arguments in the matching BodyEvent, and only the time
 * argument goes into the event. Most methods target just the given body; health also passes the
 * source body, and score passes the whole body array.
 */
package zenmelio.common;

import zenmelio.common.event.BodyActionEvent;
import zenmelio.common.event.BodyAddEvent;
import zenmelio.common.event.BodyDeleteEvent;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.event.BodyHealthEvent;
import zenmelio.common.event.BodyMessageEvent;
import zenmelio.common.event.BodyMoveEvent;
import zenmelio.common.event.BodyOptionEvent;
import zenmelio.common.event.BodyScoreEvent;
import zenmelio.common.event.BodySetPotisionEvent;
import zenmelio.common.event.BodyStateEvent;
import zenmelio.common.event.StageEvent;
import zenmelio.common.math.BVector2f;

/**
 * Schedules the events of the games on an EventThread.
 * currenttime is the time of scheduling, time the time the event is performed at.
 */
public class EventHandler {
	private EventThread eventThread;

	public EventHandler(EventThread eventThread) {
		this.eventThread = eventThread;
	}

	public EventThread getEventThread() {
		return eventThread;
	}

	/**
	 * Wraps the single body in a one-element target array, which the BodyEvents read as bodys[0].
	 */
	private void schedule(long time, Body body, BodyEvent bodyEvent) {
		eventThread.putStageEvent(new StageEvent(time, new Body[] { body }, bodyEvent));
	}

	public void add(long currenttime, long time, Body body) {
		schedule(time, body, new BodyAddEvent(body));
	}

	public void delete(long currenttime, long time, Body body) {
		schedule(time, body, new BodyDeleteEvent());
	}

	public void state(long currenttime, long time, Body body, byte type, int state) {
		schedule(time, body, new BodyStateEvent(type, state));
	}

	/**
	 * value is narrowed to a byte, so only its low 8 bits survive. For example, 300 becomes 44.
	 */
	public void option(long currenttime, long time, Body body, int type, int value) {
		schedule(time, body, new BodyOptionEvent(type, (byte) value));
	}

	/**
	 * The targets are the body and then the source, so the event finds the affected body at
	 * bodys[0] and the source at bodys[1].
	 */
	public void health(long currenttime, long time, Body body, Body source, byte type, int value) {
		eventThread.putStageEvent(new StageEvent(time, new Body[] { body, source }, new BodyHealthEvent(type, value)));
	}

	public void action(long currenttime, long time, Body body, BVector2f position, int action) {
		schedule(time, body, new BodyActionEvent(position, action));
	}

	public void move(long currenttime, long time, Body body, BVector2f position, BVector2f velocity, BVector2f direction) {
		schedule(time, body, new BodyMoveEvent(position, velocity, direction));
	}

	public void setPosition(long currenttime, long time, Body body, BVector2f position) {
		schedule(time, body, new BodySetPotisionEvent(position));
	}

	public void message(long currenttime, long time, Body body, byte type, String message) {
		schedule(time, body, new BodyMessageEvent(type, message));
	}

	/**
	 * bodys and scores pair up by index and are passed on as given. BodyScoreEvent walks the
	 * scores, so bodys must be at least as long.
	 */
	public void score(long currenttime, long time, Body[] bodys, int[] scores) {
		eventThread.putStageEvent(new StageEvent(time, bodys, new BodyScoreEvent(scores)));
	}
}
