/*
 * A pickup body that a man collects by overlapping it. On contact it raises one of the man's
 * BodyMan options and deletes itself; when flagged respawnable it also schedules a replacement of
 * random type at the same spot. A state event with bit 2 set removes it the same way.
 * drawCharacter plays an intro animation and then loops an image set chosen by the item type.
 */
package zenmelio.game.throwbom;

import zenmelio.client.BUserInterface;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.CharacterImage;
import zenmelio.common.DataManager;
import zenmelio.common.EventHandler;
import zenmelio.common.event.BodyDeleteEvent;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.math.BPolygon;
import zenmelio.common.util.BAudio;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class BodyItem extends Body {

	public static final int OPTION_TYPE = 0;

	private boolean respawnable = false;
	/**
	 * Bit value granted by a type 3 item; a collision only grants it when it equals
	 * BodyMan.WEAPON_KICK.
	 */
	private int weapon;

	public BodyItem() {
		setType(BStageThrowBom.ITEM);
		// Two option slots; slot OPTION_TYPE holds the item type.
		setOptions(new int[2]);
		enableState(16);
		enableState(32);
		setPolygon(new BPolygon(BPolygon.SQUARE, BStageThrowBom.ITEM_WIDTH));
		setHealth(1);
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

	public boolean isCheckCollidWith(Body target) {
		return false;
	}

	public boolean isCheckIntersectWith(Body target) {
		if (target.getType() == BStageThrowBom.MAN1
				|| target.getType() == BStageThrowBom.FIRE1) {
			return true;
		}
		return false;
	}

	public void actionForClient(BodyEvent bodyEvent, BAudio baudio,
			BUserInterface ui, long currenttime) {
		// The pickup sound plays only for a delete while bit 2 is clear, so deletes scheduled
		// after bit 2 was set stay silent.
		if ((bodyEvent instanceof BodyDeleteEvent) && !isState(2)) {
			baudio.play(BStageThrowBom.SOUND_ITEMGET, 0);
		}
	}

	public void eventCollisition(EventHandler eventHandler, BStage bstage,
			Body target) {
		if (target.getType() == BStageThrowBom.MAN1 && !isState(2)) {
			long currenttime = bstage.getCurrentTime();
			int item_id = getOption(OPTION_TYPE);
			// fire, speed and bomb items raise the matching option up to 8
			if ((item_id == 0 && target.getOption(BodyMan.OPTION_FIRE) < BodyMan.MAX_FIRE)
					|| (item_id == 2 && target.getOption(BodyMan.OPTION_SPEED) < BodyMan.MAX_SPEED)
					|| (item_id == 1 && target.getOption(BodyMan.OPTION_BOMS) < BodyMan.MAX_BOMS)) {
				// The item type doubles as the option index (0 fire, 1 bombs, 2 speed, matching
				// BodyMan's OPTION constants). For example, a man with fire 3 who picks up type 0
				// gets fire 4. At the cap the item is left in place.
				eventHandler.option(currenttime, currenttime, target, item_id,
						(byte) (target.getOption(item_id) + 1));
				eventHandler.delete(currenttime, currenttime, this);
				respawn(eventHandler, currenttime, bstage);
			} else if (item_id == 3) {
				// A kick item is taken only by a man lacking that bit; the new value ORs it in,
				// e.g. 0 | 1 = 1.
				if ((target.getOption(BodyMan.OPTION_WEAPON) & getWeapon()) == 0
						&& getWeapon() == BodyMan.WEAPON_KICK) {
					int w = target.getOption(BodyMan.OPTION_WEAPON) | getWeapon();
					eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_WEAPON, w);
					eventHandler.delete(currenttime, currenttime, this);
					respawn(eventHandler, currenttime, bstage);
				}
			}
		}
	}

	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state) {
		if ((type == 0 || type == 1)
				&& (state & 2) == 2) {
			long currenttime = bstage.getCurrentTime();
			// Deletion lands 500 ms after the state change, while drawCharacter shows the bit-2
			// image sets.
			eventHandler.delete(currenttime, currenttime + 500, this);
			respawn(eventHandler, currenttime, bstage);
		}
	}

	private void respawn(EventHandler eventHandler, long currenttime,
			BStage bstage) {
		// Clearing the flag first means one item spawns at most one successor; the successor is
		// flagged itself, so the chain continues from the new body.
		if (respawnable) {
			respawnable = false;
			BodyItem body = new BodyItem();
			body.setID(bstage.getNextID());
			body.selectRundom();
			body.setRespawnable(true);
			body.setPosition(getPosition());
			// The successor starts with bit 2 set and bit 16 clear; state events one second after
			// its add change bits 2 and 16 again.
			body.enableState(2);
			body.disableState(16);
			eventHandler.add(currenttime, currenttime + BStageThrowBom.ITEM_SPAWN_INTERVAL, body);
			eventHandler.state(currenttime, currenttime + BStageThrowBom.ITEM_SPAWN_INTERVAL + 1000, body,
					(byte) 2, 2);
			eventHandler.state(currenttime, currenttime + BStageThrowBom.ITEM_SPAWN_INTERVAL + 1000, body,
					(byte) 1, 16);
		}
	}

	public void drawCharacter(Graphics g, Dimension offset, long currenttime) {
		CharacterImage characterImage = getCharacterImage();
		if (characterImage == null) {
			return;
		}
		int offsetx = characterImage.getWidth() / 2;
		int offsety = characterImage.getHeight() / 2;
		int x = -offset.width + (int) (getPosition().x * DataManager.CHARACTERSIZE - offsetx);
		int y = -offset.height + (int) (getPosition().y * DataManager.CHARACTERSIZE - offsety);
		// Frame index from the time since the last state change. The first set plays once and then
		// a looping set takes over; e.g. with a 4-frame intro, n = 6 shows frame 6 % length of the
		// loop set.
		int n = (int)(currenttime - getLastStateChange())
				/ DataManager.ANIMINTERVAL;

		if (isState(2)) {
			Image[] img = characterImage
					.getImages(2);
			if (n < img.length) {
				g.drawImage(img[n], x, y, null);
			} else {
				img = characterImage.getImages(3);
				g.drawImage(img[n % img.length], x, y, null);
			}
		} else {
			Image[] img = characterImage
					.getImages(0);
			if (n < img.length) {
				g.drawImage(img[n], x, y, null);
			} else {
				// image set depends on the item type
				if (getOption(OPTION_TYPE) == 0) {
					img = characterImage
							.getImages(4);
				} else if (getOption(OPTION_TYPE) == 2) {
					img = characterImage
							.getImages(5);
				} else if (getOption(OPTION_TYPE) == 1) {
					img = characterImage
							.getImages(6);
				}else if (getOption(OPTION_TYPE) == 3) {
					img = characterImage
							.getImages(7);
				}
				// Any other type value leaves img as set 0, which then loops.
				g.drawImage(img[n % img.length], x, y, null);
			}
		}
	}

	public void selectRundom() {
		// Types 0, 2 and 1 each get about a third of the range; e.g. r = 0.5 gives type 2. Type 3
		// is never chosen here.
		float r = (float) Math.random();
		if (r < 1.00/3.00) {
			setOption(OPTION_TYPE, 0);
		} else if (r < 2.00/3.00) {
			setOption(OPTION_TYPE, 2);
		} else {
			setOption(OPTION_TYPE, 1);
		}
	}

	public int getWeapon() {
		return weapon;
	}

	public void setWeapon(int weapon) {
		this.weapon = weapon;
	}

	public boolean isRespawnable() {
		return respawnable;
	}

	public void setRespawnable(boolean respawnable) {
		this.respawnable = respawnable;
	}
}
