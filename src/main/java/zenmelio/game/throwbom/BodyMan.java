/*
 * A player body that turns action commands into bombs it owns and counts its live bombs against a
 * limit set by its bomb option. It also turns typed text into chat or note messages. On being
 * added it runs a three-second spawn phase in which it blinks. When a state event sets bit 2, it
 * drops items matching its collected options, moves to a random spawn point three seconds later
 * and tells the stage. Option indices 0 to 2 match BodyItem type codes, which is how pickups raise
 * them.
 */
package zenmelio.game.throwbom;

import zenmelio.client.BUserInterface;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.DataManager;
import zenmelio.common.EventHandler;
import zenmelio.common.event.BodyAddEvent;
import zenmelio.common.event.BodyDeleteEvent;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.event.BodyMessageEvent;
import zenmelio.common.event.BodyStateEvent;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.BAudio;

import java.awt.Dimension;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;

public class BodyMan extends Body {

	public static final int ACTION_MISSILE = 0;
	public static final int ACTION_PUTBOM = 1;

	public static final int OPTION_FIRE = 0;
	public static final int OPTION_BOMS = 1;
	public static final int OPTION_SPEED = 2;
	public static final int OPTION_WEAPON = 3;

	/**
	 * Bit flag inside OPTION_WEAPON; a type 3 BodyItem grants it, and BodyMissile.eventPush
	 * requires it.
	 */
	public static final int WEAPON_KICK = 1;

	/**
	 * Options store bonuses above these defaults: the effective fire, bomb limit and speed are
	 * option plus default.
	 */
	public static final int DEFAULT_FIRE = 0;
	public static final int DEFAULT_BOMS = 4;
	public static final int DEFAULT_SPEED = 16;

	/**
	 * Caps that BodyItem checks before it raises an option.
	 */
	public static final int MAX_FIRE = 8;
	public static final int MAX_BOMS = 8;
	public static final int MAX_SPEED = 8;

	/**
	 * Bombs this man has placed; entries whose getBstage() is null are pruned on the next action.
	 */
	private HashSet boms = new HashSet();

	public BodyMan() {
		setType(BStageThrowBom.MAN1);
		setOptions(new int[] { 0, 0, 0, 0 });
		setPolygon(new BPolygon(BPolygon.DIAGONAL_SQUARE, BStageThrowBom.MAN_WIDTH));
		// Bit 2 starts set, which blocks eventAction until it is cleared.
		enableState(2);
	}

	public boolean hasName() {
		return true;
	}

	public boolean hasVariableBPolygon() {
		return false;
	}

	public boolean hasScore() {
		return true;
	}

	public boolean isCheckIntersectWith(Body target) {
		if (target.getType() == BStageThrowBom.ITEM
				|| target.getType() == BStageThrowBom.FIRE1
				|| target.getType() == BStageThrowBom.BOM1) {
			return true;
		}
		return false;
	}

	public void actionForClient(BodyEvent bodyEvent, BAudio baudio,
			BUserInterface ui, long currenttime) {
		if (bodyEvent instanceof BodyAddEvent) {
			baudio.play(BStageThrowBom.SOUND_LOGIN, 0);
		} else if (bodyEvent instanceof BodyDeleteEvent) {
			baudio.play(BStageThrowBom.SOUND_LOGOUT, 0);
		} else if (bodyEvent instanceof BodyStateEvent) {
			BodyStateEvent bse = (BodyStateEvent) bodyEvent;
			if ((bse.getType() == 0
					|| bse.getType() == 1)
					&& (bse.getState() & 2) == 2) {
				baudio.play(BStageThrowBom.SOUND_DEAD, 0);
				ui.outputMessage(ui.translate("is_down",
						new String[]{getName()}));
			}
		} else if (bodyEvent instanceof BodyMessageEvent) {
			BodyMessageEvent bme = (BodyMessageEvent) bodyEvent;
			if (bme.getType() == DataManager.MESSAGE_CHAT) {
				baudio.play(BStageThrowBom.SOUND_CHAT, 0);
			}
		}
	}

	public void drawCharacter(Graphics g, Dimension offset, long currenttime) {
		// blink while state 32 is not set
		if (!isState(32)) {
			// Counts half-interval steps, and even steps skip drawing, so the body flickers until
			// bit 32 is set; eventAdd schedules that three seconds after the add.
			int n = (int)(currenttime - getLastStateChange())
					/ (DataManager.ANIMINTERVAL / 2);
			if (n % 2 == 0){
				return;
			}
		}
		super.drawCharacter(g, offset, currenttime);
	}

	public void eventAction(EventHandler eventHandler, BStage bstage,
			BVector2f position, int action) {

		if (!isState(2) && isState(32)) {
			if (action == ACTION_MISSILE) {
				// Counts bombs still on a stage and drops the rest from the set; iterating an
				// array copy lets removal happen during the loop.
				Object[] objs = boms.toArray();
				int num = 0;
				for (int i = 0; i < objs.length; i++) {
					BodyMissile bom = (BodyMissile) objs[i];
					if (bom.getBstage() != null) {
						num++;
					} else {
						boms.remove(bom);
					}
				}
				if (boms.size() == 0) {
					boms.clear();
				}
				// The limit is option plus DEFAULT_BOMS, e.g. bomb option 2 allows 6 live bombs,
				// and a seventh request returns without placing one.
				if (num >= getOption(OPTION_BOMS) + DEFAULT_BOMS) {
					return;
				}
				BodyMissile body = new BodyMissile();
				body.setID(bstage.getNextID());
				body.setPosition(getPosition());
				body.setOption(BodyMissile.OPTION_FIRE, getOption(OPTION_FIRE) + DEFAULT_FIRE);
				body.setOwner(this);

				BVector2f vec = getDirection();
				// A man with no facing cannot throw, so the new missile is abandoned before it is
				// added.
				if (vec.getLength() == 0) {
					return;
				}
				vec.normalize();
				// Thrown bombs fly at twice the man's top speed, e.g. 8.0 with speed option 0.
				vec.scale(getMaxSpeed() * 2.0f);
				body.setVelocity(vec);
				body.setDirection(vec);

				// The bomb is tracked and scheduled only when the stage finds no overlap at the
				// spawn spot. Its ACTION_BOMB fires 10 s later unless a collision or state event
				// triggers it sooner.
				if (!bstage.isIntersectOther(body, 4)) {
					boms.add(body);
					long currenttime = bstage.getCurrentTime();
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.action(currenttime, currenttime + 10000, body,
							body.getPosition(), BodyMissile.ACTION_BOMB);
				}
			} else if (action == ACTION_PUTBOM) {
				Object[] objs = boms.toArray();
				int num = 0;
				for (int i = 0; i < objs.length; i++) {
					BodyMissile bom = (BodyMissile) objs[i];
					if (bom.getBstage() != null) {
						num++;
					} else {
						boms.remove(bom);
					}
				}
				if (boms.size() == 0) {
					boms.clear();
				}
				if (num >= getOption(OPTION_BOMS) + DEFAULT_BOMS) {
					return;
				}
				// Unlike the missile path, no velocity or direction is set here.
				BodyMissile body = new BodyMissile();
				body.setID(bstage.getNextID());
				body.setPosition(getPosition());
				body.setOption(BodyMissile.OPTION_FIRE, getOption(OPTION_FIRE) + DEFAULT_FIRE);
				body.setOwner(this);

				if (!bstage.isIntersectOther(body, 4)) {
					boms.add(body);
					long currenttime = bstage.getCurrentTime();
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.action(currenttime, currenttime + 10000, body,
							body.getPosition(), BodyMissile.ACTION_BOMB);
				}
			}
		}
	}

	public float getMaxSpeed() {
		// Speed option 0 gives 0.25 * 16 = 4.0; the cap of 8 gives 6.0.
		return 0.25f * (getOption(OPTION_SPEED) + DEFAULT_SPEED);
	}

	public void eventCollisition(EventHandler eventHandler, BStage bstage,
			Body target) {

	}

	public void eventCommand(EventHandler eventHandler, BStage bstage,
			String command) {
		// Empty input is ignored. Text without a leading slash becomes chat, and '/note ' followed
		// by at least one character becomes a note prefixed with the name and the current time in
		// the default format. Other slash commands do nothing.
		if (command.length() == 0) {
			return;
		}
		long currenttime = bstage.getCurrentTime();
		if (command.charAt(0) != '/') {
			eventHandler.message(currenttime, currenttime, this,
					DataManager.MESSAGE_CHAT, command);
		} else if (command.length() > 6
				&& command.substring(0, 6).equals("/note ")) {
			SimpleDateFormat sdf = new SimpleDateFormat();
			String note = "[" + getName() + "]{"
					+ sdf.format(new Date()) + ")"
					+ command.substring(6, command.length());
			eventHandler.message(currenttime, currenttime, this,
					DataManager.MESSAGE_NOTE, note);
		}

	}

	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state) {
		if ((type == 0 || type == 1)
				&& (state & 2) == 2) {
			long currenttime = bstage.getCurrentTime();
			// Two position events: one pins the current spot now, and the next moves the man to a
			// random spawn point after 3 s.
			eventHandler.setPosition(currenttime, currenttime, this,
					getPosition());
			eventHandler.setPosition(currenttime, currenttime + 3000, this,
					bstage.getRandomeSpawnPoint());
			// scatter the collected items over the stage
			for (int i = 0; i < getOption(OPTION_FIRE); i++) {
				// One fire item per fire level, each at a random free point; the cast requires the
				// stage to be a BStageThrowBom. Items that would overlap are skipped, and each
				// placed item gets a state event at 5 s and deletion at 5.5 s.
				BVector2f pos = ((BStageThrowBom) bstage).getRandomeFreePoint();
				BodyItem body = new BodyItem();
				body.setOption(BodyItem.OPTION_TYPE, 0);
				body.setPosition(pos);
				if (!bstage.isIntersectOther(body, 4)) {
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.state(currenttime, currenttime + 5000, body,
							(byte) 1, 2);
					eventHandler.delete(currenttime, currenttime + 5000 + 500,
							body);
				}
			}
			for (int i = 0; i < getOption(OPTION_SPEED); i++) {
				BodyItem body = new BodyItem();
				body.setOption(BodyItem.OPTION_TYPE, 2);
				body.setPosition(((BStageThrowBom) bstage).getRandomeFreePoint());
				if (!bstage.isIntersectOther(body, 4)) {
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.state(currenttime, currenttime + 5000, body,
							(byte) 1, 2);
					eventHandler.delete(currenttime, currenttime + 5000 + 500,
							body);
				}
			}
			for (int i = 0; i < getOption(OPTION_BOMS); i++) {
				BodyItem body = new BodyItem();
				body.setOption(BodyItem.OPTION_TYPE, 1);
				body.setPosition(((BStageThrowBom) bstage).getRandomeFreePoint());
				if (!bstage.isIntersectOther(body, 4)) {
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.state(currenttime, currenttime + 5000, body,
							(byte) 1, 2);
					eventHandler.delete(currenttime, currenttime + 5000 + 500,
							body);
				}
			}
			// A held kick weapon goes back onto the stage as a single type 3 item carrying the
			// weapon bit.
			if ((getOption(OPTION_WEAPON) & BodyMan.WEAPON_KICK) == BodyMan.WEAPON_KICK) {
				BodyItem body = new BodyItem();
				body.setOption(BodyItem.OPTION_TYPE, 3);
				body.setWeapon(BodyMan.WEAPON_KICK);
				body.setPosition(((BStageThrowBom) bstage).getRandomeFreePoint());
				if (!bstage.isIntersectOther(body, 4)) {
					eventHandler.add(currenttime, currenttime, body);
					eventHandler.state(currenttime, currenttime + 5000, body,
							(byte) 1, 2);
					eventHandler.delete(currenttime, currenttime + 5000 + 500,
							body);
				}
			}
			getBstage().eventClientDead(currenttime, this);
		}
	}

	public void eventAdd(EventHandler eventHandler, BStage bstage) {
		long currenttime = bstage.getCurrentTime();
		// Spawn phase: bits 128 and 2 change at once, and bits 128 and 32 change after 3 s, which
		// ends the blinking in drawCharacter.
		eventHandler.state(currenttime, currenttime, this,
				(byte) 1, 128);
		eventHandler.state(currenttime, currenttime, this,
				(byte) 2, 2);
		eventHandler.state(currenttime, currenttime + 3000, this,
				(byte) 2, 128);
		eventHandler.state(currenttime, currenttime + 3000, this,
				(byte) 1, 32);
	}

	public void eventRemove(EventHandler eventHandler, BStage bstage) {

	}

	public void preAdd(BStage bstage){
		// Runs before the add, so the man appears at a random spawn point.
		setPosition(bstage.getRandomeSpawnPoint());
	}

}
