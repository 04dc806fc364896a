/*
 * Drives the round cycle of an arena match as a body that reacts to action events. ACTION_GAMESET
 * or ACTION_RESET schedules ACTION_RELOAD four seconds later. The reload clears bombs, fire, items
 * and soft walls, rebuilds the soft walls, respawns and resets every scoring body, and schedules
 * ACTION_RESTART five seconds after that. The restarting flag ties these steps together: game-set
 * and reset requests are ignored while it is set, reload and restart run only while it is set, and
 * the restart clears it.
 */
package zenmelio.game.arena;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventHandler;
import zenmelio.common.event.BodyHealthEvent;
import zenmelio.common.math.BVector2f;
import zenmelio.game.deathmatch.BodyMan;

import java.awt.Graphics;
import java.util.ArrayList;

public class BodyManager extends Body {

	// Werte fuer Message
	public static final int MESSAGE_NONE = 0;
	public static final int MESSAGE_READY = 1;
	public static final int MESSAGE_DRAW = 2;

	// Werte fuer Action
	public static final int ACTION_GAMESET = 0;
	public static final int ACTION_RESET = 1;
	public static final int ACTION_RELOAD = 2;
	public static final int ACTION_RESTART = 3;

	// Werte fuer Options
	public static final int OPTION_MESSAGE = 0;

	private boolean restarting = false;

	public BodyManager() {
		this.setType(BStageArena.MANAGER);
		// Slot OPTION_MESSAGE carries one of the MESSAGE_ values, changed through option events.
		this.setOptions(new int[2]);
		this.enableState(8);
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
		long currenttime = bstage.getCurrentTime();
		if (action == BodyManager.ACTION_GAMESET) {
			if (restarting)
				return;
			Body[] bodys = bstage.getBodysHasScore();
			Body winner = null;
			// The winner is the last scoring body, in array order, whose state bit 2 is clear; if
			// every body has it set, the round is reported as a draw.
			for (int bodyCount = 0; bodyCount < bodys.length; bodyCount++) {
				if (!bodys[bodyCount].isState(2))
					winner = bodys[bodyCount];
			}
			if (winner != null) {
				eventHandler.state(currenttime, currenttime, winner,
						(byte) 1, 64);
				eventHandler.state(currenttime, currenttime, winner,
						(byte) 2, 32);
				// The winner gains one point per other scoring body, e.g. +3 with four players,
				// and then every score is sent in one event in body order.
				winner.setScore(winner.getScore() + bodys.length - 1);
				int[] scores = new int[bodys.length];
				for (int i = 0; i < bodys.length; i++) {
					scores[i] = bodys[i].getScore();
				}
				eventHandler.score(currenttime, currenttime, bodys, scores);
			} else {
				eventHandler.option(currenttime, currenttime, this,
						BodyManager.OPTION_MESSAGE, BodyManager.MESSAGE_DRAW);
			}
			eventHandler.action(currenttime, currenttime + 4000, this,
					this.getPosition(), BodyManager.ACTION_RELOAD);
			restarting = true;
		} else if (action == BodyManager.ACTION_RESET) {
			if (restarting)
				return;
			eventHandler.action(currenttime, currenttime + 4000, this,
					this.getPosition(), BodyManager.ACTION_RELOAD);
			restarting = true;
		} else if (action == BodyManager.ACTION_RELOAD) {
			if (restarting) {
				// Berreinigungen
				Body[] bodys = bstage.getBodys();
				for (int i = 0; i < bodys.length; i++) {
					// Removes every body of these four types; walls and players stay.
					if (bodys[i].getType() == BStageArena.BOM1
							|| bodys[i].getType() == BStageArena.FIRE1
							|| bodys[i].getType() == BStageArena.ITEM
							|| bodys[i].getType() == BStageArena.SOFT_WALL) {
						eventHandler.delete(currenttime, currenttime, bodys[i]);
					}
				}
				// Softwalls in Positionen
				BVector2f[] softwalls = ((BStageArena) bstage)
						.getSoftWallPoint();
				for (int i = 0; i < softwalls.length; i++) {
					BodySoftWall body = new BodySoftWall();
					body.setID(bstage.getNextID());
					body.setPosition(softwalls[i]);
					eventHandler.add(currenttime, currenttime, body);
				}
				// Spieler Positionen
				ArrayList availablePoints = new ArrayList();
				BVector2f[] points = bstage.getSpawnPoint();
				for (int i = 0; i < points.length; i++) {
					availablePoints.add(points[i]);
				}
				bodys = bstage.getBodysHasScore();
				for (int i = 0; i < bodys.length; i++) {
					BVector2f pos;
					if (availablePoints.size() > 0) {
						int index = (int) (Math.random() * availablePoints
								.size());
						pos = (BVector2f) availablePoints.remove(index);
					} else {
						pos = bstage.getRandomeSpawnPoint();
					}
					// Position setzen
					eventHandler.setPosition(currenttime, currenttime,
							bodys[i], pos);
					// Spieler auf Defaultwerte
					eventHandler.option(currenttime, currenttime, bodys[i], BodyMan.OPTION_FIRE,
							0);
					eventHandler.option(currenttime, currenttime, bodys[i], BodyMan.OPTION_SPEED,
							0);
					eventHandler.option(currenttime, currenttime, bodys[i], BodyMan.OPTION_BOMS,
							0);
					eventHandler.option(currenttime, currenttime, bodys[i], BodyMan.OPTION_WEAPON,
							0);
					eventHandler.health(currenttime, currenttime, bodys[i],
							bodys[i], BodyHealthEvent.SET, 100);
					eventHandler.state(currenttime, currenttime, bodys[i],
							(byte) 1, 224);
					eventHandler.state(currenttime, currenttime, bodys[i],
							(byte) 2, 10);
				}
				eventHandler.option(currenttime, currenttime, this,
						BodyManager.OPTION_MESSAGE, BodyManager.MESSAGE_READY);
				// The ready message stays up for five seconds, until ACTION_RESTART sets
				// MESSAGE_NONE.
				eventHandler.action(currenttime, currenttime + 5000, this,
						this.getPosition(), BodyManager.ACTION_RESTART);
			}
		} else if (action == BodyManager.ACTION_RESTART) {
			if (restarting) {
				Body[] bodys = bstage.getBodysHasScore();
				eventHandler.option(currenttime, currenttime, this,
						BodyManager.OPTION_MESSAGE, BodyManager.MESSAGE_NONE);
				// Sends two type 2 state events per scoring body, values 128 and 64, before the
				// flag is released.
				for (int i = 0; i < bodys.length; i++) {
					eventHandler.state(currenttime, currenttime, bodys[i],
							(byte) 2, 128);
					eventHandler.state(currenttime, currenttime, bodys[i],
							(byte) 2, 64);
				}
				restarting = false;
			}
		}
	}

	@Override
	public boolean isCheckCollidWith(Body target) {
		return false;
	}

	@Override
	public boolean isCheckIntersectWith(Body target) {
		return false;
	}

	public void drawCharacter(Graphics g, long currenttime) {
		// Lol kein Bild
	}
}
