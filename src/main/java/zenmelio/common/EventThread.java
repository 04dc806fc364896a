package zenmelio.common;

import zenmelio.common.event.BodyAddEvent;
import zenmelio.common.event.StageEvent;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Runs one stage: performs the scheduled events when they are due,
 * moves the bodies and reports their collisions.
 */
public class EventThread extends Thread {
	/** Sleep between two steps [ms] */
	public static long STEPINTERVAL = 10;

	private BStage bstage;
	/** scheduled StageEvents, in time order */
	private ArrayList stageEvents = new ArrayList();
	private long currenttime;
	/**
	 * volatile lets stopEventThread, called from another thread, end the loop on its next check.
	 */
	private volatile boolean goflag = true;

	public EventThread(BStage bstage) {
		super("Event Thread");
		this.bstage = bstage;
		currenttime = System.currentTimeMillis();
	}

	public long getCurrentTime() {
		return currenttime;
	}

	/**
	 * Schedules se, after the events scheduled for the same time.
	 */
	public void putStageEvent(StageEvent se) {
		synchronized (stageEvents) {
			int i = stageEvents.size();
			// The scan walks back only past later events, so events with equal times run in the
			// order they were put. Times [5, 10, 10] plus a new 10 put it at index 3.
			while (i > 0 && ((StageEvent) stageEvents.get(i - 1)).getTime() > se.getTime()) {
				i--;
			}
			stageEvents.add(i, se);
		}
	}

	public void run() {
		while (goflag) {
			step(System.currentTimeMillis());
			try {
				// The sleep only spaces the steps. Each step uses the wall clock, so a late step
				// moves bodies by the real elapsed time.
				Thread.sleep(STEPINTERVAL);
			} catch (InterruptedException e) {
			}
		}
	}

	public void stopEventThread() {
		goflag = false;
	}

	/**
	 * Performs the events due at time, then moves the bodies to time and reports what they touch.
	 */
	public void step(long time) {
		// The stage lock makes events, movement and collisions one unit for any other thread that
		// reads under the same lock.
		synchronized (bstage) {
			currenttime = time;
			StageEvent se;
			// The head is checked again after each event, so an event that schedules another one
			// already due runs it in this same step, before the move.
			while ((se = nextStageEvent(time)) != null) {
				perform(se);
			}
			bstage.updateAll(time);
			EventHandler eventHandler = bstage.getEventHandler();
			Body[] bodys = bstage.getBodys();
			for (int i = 0; i < bodys.length; i++) {
				Iterator ite = bstage.pickAll(bodys[i], 0).getBPickIntersections();
				while (ite.hasNext()) {
					bodys[i].eventCollisition(eventHandler, bstage, ((BPickIntersection) ite.next()).getBody());
				}
			}
		}
	}

	private StageEvent nextStageEvent(long time) {
		synchronized (stageEvents) {
			// Only the head is checked; putStageEvent keeps the list in time order.
			if (stageEvents.size() > 0 && ((StageEvent) stageEvents.get(0)).getTime() <= time) {
				return (StageEvent) stageEvents.remove(0);
			}
			return null;
		}
	}

	/**
	 * Performs se now and hands it on, unless its body has left the stage.
	 */
	public void perform(StageEvent se) {
		// The lock is reentrant, so step can call this while it already holds the stage.
		synchronized (bstage) {
			Body[] targets = se.getTargets();
			// A BodyAddEvent passes even though its body is not yet on this stage.
			if (targets.length > 0 && targets[0].getBstage() != bstage && !(se.getBodyEvent() instanceof BodyAddEvent)) {
				return;
			}
			se.getBodyEvent().perform(bstage, this, targets);
			eventPerformed(se);
		}
	}

	/**
	 * Called for each performed event; the game server sends it to the players.
	 */
	protected void eventPerformed(StageEvent se) {
	}
}
