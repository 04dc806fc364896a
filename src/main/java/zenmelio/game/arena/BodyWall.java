/*
 * Represents a fixed wall block that blocks players and bombs and ignores actions and collisions.
 */
package zenmelio.game.arena;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventHandler;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;

public class BodyWall extends Body {

	// Werte fuer Actions
	public static final int ACTION_BOMB = 0;
	
	public BodyWall() {
		this.setType(BStageArena.WALL1);
		// Unlike BodySoftWall it does not enable state bit 32, so BodyFire neither checks overlaps
		// with it nor damages it.
		this.enableState(4);
		this.enableState(16);
		this.setPolygon(new BPolygon(BPolygon.SQUARE, BStageArena.WALL_WIDTH));
	}

	@Override
	public boolean hasName() {
		return false;
	}

	@Override
	public boolean hasVariableBPolygon() {
		return false;
	}

	@Override
	public boolean hasScore() {
		return false;
	}
	
	@Override
	public void eventAction(EventHandler eventHandler, BStage bstage,
			BVector2f position, int action) {
	}

	@Override
	public void eventCollisition(EventHandler eventHandler, BStage bstage,
			Body target) {
	}

	@Override
	public boolean isCheckCollidWith(Body target) {
		// Collision is checked only against MAN1 and BOM1 bodies; every other type passes through.
		if (target.getType() != BStageArena.MAN1
				&& target.getType() != BStageArena.BOM1) {
			return false;
		} else {
			return true;
		}
	}

	@Override
	public boolean doPushReport() {
		return false;
	}

}
