/*
 * Assigns scores[i] to bodys[i] for each index of scores. A bodys array shorter than scores throws
 * at the first index it lacks.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * Sets the scores of the bodies, one for each.
 */
public class BodyScoreEvent implements BodyEvent {
	private int[] scores;

	public BodyScoreEvent(int[] scores) {
		this.scores = scores;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		for (int i = 0; i < scores.length; i++) {
			bodys[i].setScore(scores[i]);
		}
	}

	public int[] getScores() {
		return scores;
	}
}
