/*
 * A fixed wall body with a square outline that checks collisions only with men and bombs and
 * reacts to no actions or collisions.
 */
package zenmelio.game.throwbom;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventHandler;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;

public class BodyWall extends Body {

	public static final int ACTION_BOMB = 0;

	public BodyWall() {
		setType(BStageThrowBom.WALL1);
		enableState(4);
		enableState(16);
		setPolygon(new BPolygon(BPolygon.SQUARE, BStageThrowBom.WALL_WIDTH));
	}

	public boolean hasName() {
		return false;
	}
	
	public boolean hasVariableBPolygon() {
		return false;
	}

	public boolean hasScore() {
		return false;
	}

	public boolean doPushReport() {
		return false;
	}

	/**
	 * Men and bombs are the only types checked, so any other type, such as fire or items, is never
	 * checked against this wall.
	 */
	public boolean isCheckCollidWith(Body target) {
		if(target.getType() == BStageThrowBom.MAN1
				|| target.getType() == BStageThrowBom.BOM1){
			return true;
		}
		return false;
	}

	public void eventAction(EventHandler eventHandler, BStage bstage,
			BVector2f position, int action) {

	}

	public void eventCollisition(EventHandler eventHandler, BStage bstage,
			Body target) {

	}

}
