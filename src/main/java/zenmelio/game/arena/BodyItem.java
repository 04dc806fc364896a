/*
 * Implements a power-up lying on the arena that a MAN1 body picks up by touching it. The kind
 * stored in option slot OPTION_TYPE decides whether a pickup raises the player's fire, speed or
 * bomb count or sets a weapon bit in the player's weapon option. A pickup, or a state change that
 * sets bit 2, schedules the item's deletion, and a respawnable item then schedules a fresh random
 * item at the same spot through respawn. State bit 2 also switches drawCharacter to another
 * animation, and the client plays a pickup sound when an item without that bit is deleted.
 */
package zenmelio.game.arena;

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
import zenmelio.game.deathmatch.BodyMan;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class BodyItem extends Body {

	// Werte der Options
	public static final int OPTION_TYPE = 0;

	// Werte fuer Typen
	public static final int ITEM_FIRE = 0;
	/**
	 * Type values run without gaps from 0 to 5, the range selectRandom draws from.
	 */
	public static final int ITEM_BOMS = 1;
	public static final int ITEM_SPEED = 2;
	public static final int ITEM_KICK = 3;
	public static final int ITEM_GLOVE = 4;
	public static final int ITEM_PUNCH = 5;

	/**
	 * Only a respawnable item creates a replacement. The default is false, so items made by
	 * BodySoftWall are not replaced, while each item made by respawn is marked respawnable.
	 */
	private boolean respawnable = false;

	private int weapon;

	public BodyItem() {
		this.setType(BStageArena.ITEM);
		// Two option slots, of which only OPTION_TYPE is read here; the type starts at 0, which is
		// ITEM_FIRE until selectRandom or setOption changes it.
		this.setOptions(new int[2]);
		// State bit 32 makes this a body that BodyFire intersects and damages.
		this.enableState(32);
		this.setPolygon(new BPolygon(BPolygon.SQUARE, BStageArena.ITEM_WIDTH));
		this.setHealth(1);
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
	public void actionForClient(BodyEvent bodyEvent, BAudio audio,
			BUserInterface ui, long currenttime) {
		if (bodyEvent instanceof BodyDeleteEvent) {
			// The pickup sound plays only when the item was not in state bit 2, so an item deleted
			// after that bit was set stays silent.
			if (!this.isState(2)) {
				audio.play(BStageArena.SOUND_ITEMGET, 0);
			}
		}
	}

	@Override
	public void eventCollisition(EventHandler eventHandler, BStage bstage,
			Body target) {
		// A pickup needs a MAN1 body, with neither the player nor this item in state bit 2.
		if (target.getType() == BStageArena.MAN1
				&& !target.isState(2)
				&& !this.isState(2)) {
			long currenttime = bstage.getCurrentTime();
			int item_id = this.getOption(OPTION_TYPE);
			// Each branch applies only if the player can still gain from it; a counter at its
			// maximum or a weapon bit already held matches no branch, so nothing happens and the
			// item stays where it is.
			if (item_id == ITEM_FIRE && target.getOption(BodyMan.OPTION_FIRE) < BodyMan.MAX_FIRE) { // FIRE
				// The counter goes up by one and is cast to byte before it is sent as the new
				// option value; e.g. fire 2 becomes 3.
				byte value = (byte) (target.getOption(BodyMan.OPTION_FIRE) + 1);
				eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_FIRE, value);
				// Every successful branch deletes this item and then calls respawn, which does
				// nothing unless the item is respawnable.
				eventHandler.delete(currenttime, currenttime, this);
				this.respawn(eventHandler, currenttime, bstage);
			} else if (item_id == ITEM_SPEED && target.getOption(BodyMan.OPTION_SPEED) < BodyMan.MAX_SPEED) { // Speed
				byte value = (byte) (target.getOption(BodyMan.OPTION_SPEED) + 1);
				eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_SPEED, value);
				eventHandler.delete(currenttime, currenttime, this);
				this.respawn(eventHandler, currenttime, bstage);
			} else if (item_id == ITEM_BOMS && target.getOption(BodyMan.OPTION_BOMS) < BodyMan.MAX_BOMS) {
				byte value = (byte) (target.getOption(BodyMan.OPTION_BOMS) + 1);
				eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_BOMS, value);
				eventHandler.delete(currenttime, currenttime, this);
				this.respawn(eventHandler, currenttime, bstage);
			} else if (item_id == ITEM_KICK
					&& (target.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_KICK) == 0) { // KICK
				// Weapons are bit flags ORed into a single option, so adding kick keeps any punch
				// or glove bits already set.
				int value = target.getOption(BodyMan.OPTION_WEAPON)
						| BodyMan.WEAPON_KICK;
				eventHandler.option(currenttime, currenttime, target,
						BodyMan.OPTION_WEAPON, value);
				eventHandler.delete(currenttime, currenttime, this);
				this.respawn(eventHandler, currenttime, bstage);
			} else if (item_id == ITEM_PUNCH
					&& (target.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_PUNCH) == 0) { // PUNCH
				int value = target.getOption(BodyMan.OPTION_WEAPON)
						| BodyMan.WEAPON_PUNCH;
				eventHandler.option(currenttime, currenttime, target,
						BodyMan.OPTION_WEAPON, value);
				eventHandler.delete(currenttime, currenttime, this);
				this.respawn(eventHandler, currenttime, bstage);
			} else if (item_id == ITEM_GLOVE
					&& (target.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_GLOVE) == 0) { // GLOVE
				int value = target.getOption(BodyMan.OPTION_WEAPON)
						| BodyMan.WEAPON_GLOVE;
				eventHandler.option(currenttime, currenttime, target,
						BodyMan.OPTION_WEAPON, value);
				eventHandler.delete(currenttime, currenttime, this);
				this.respawn(eventHandler, currenttime, bstage);
			}
		}
	}

	@Override
	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state) {
		// Reacts only to state changes of type 0 or 1 whose value has bit 2 set; the deletion
		// waits 500 ms while the state-2 animation plays.
		if (type == 0 || type == 1) {
			if ((state & 2) == 2) {
				long currenttime = bstage.getCurrentTime();
				eventHandler.delete(currenttime, currenttime + 500, this);
				this.respawn(eventHandler, currenttime, bstage);
			}
		}
	}

	private void respawn(EventHandler eventHandler, long currenttime,
			BStage bstage) {
		// The flag is cleared first, so if respawn runs again for this item, e.g. after a pickup
		// and then a state change, no second replacement is spawned.
		if (respawnable) {
			respawnable = false;
			BodyItem body = new BodyItem();
			body.setID(bstage.getNextID());
			// The replacement gets a new random type, is respawnable itself so the chain
			// continues, and starts in state bit 2, so it cannot be picked up until a later state
			// event changes that.
			body.selectRandom();
			body.setRespawnable(true);
			body.setPosition(this.getPosition());
			body.enableState(2);
			// Added after ITEM_SPAWN_INTERVAL, then followed 1000 ms later by a type 2 state event
			// with value 2.
			eventHandler.add(currenttime, currenttime + BStageArena.ITEM_SPAWN_INTERVAL, body);
			eventHandler.state(currenttime, currenttime + BStageArena.ITEM_SPAWN_INTERVAL + 1000, body,
					(byte) 2, 2);
		}
	}

	@Override
	public void drawCharacter(Graphics g, Dimension offset, long currenttime) {
		CharacterImage characterImage = this.getCharacterImage();
		if (characterImage == null) {
			return;
		}
		int offsetx = characterImage.getWidth() / 2;
		int offsety = characterImage.getHeight() / 2;
		int x = -offset.width
				+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx);
		int y = -offset.height
				+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety);
		int frame = (int) (currenttime - this.getLastStateChange())
				/ DataManager.ANIMINTERVAL;
		// Each branch plays a lead-in set once, indexing frame directly while frame is shorter
		// than the set, then loops a second set using frame modulo its length.
		if (this.isState(2)) {
			Image[] img = characterImage.getImages(2);
			if (frame < img.length) {
				g.drawImage(img[frame], x, y, null);
			} else {
				img = characterImage.getImages(3);
				g.drawImage(img[frame % img.length], x, y, null);
			}
		} else {
			Image[] img = characterImage.getImages(0);
			if (frame < img.length) {
				g.drawImage(img[frame], x, y, null);
			} else {
				// The looping set depends on the type: fire 4, speed 5, bombs 6, kick 7, glove 8,
				// punch 9; any other type keeps looping set 0.
				if (this.getOption(OPTION_TYPE) == ITEM_FIRE)
					img = characterImage.getImages(4);
				else if (this.getOption(OPTION_TYPE) == ITEM_SPEED)
					img = characterImage.getImages(5);
				else if (this.getOption(OPTION_TYPE) == ITEM_BOMS)
					img = characterImage.getImages(6);
				else if (this.getOption(OPTION_TYPE) == ITEM_KICK)
					img = characterImage.getImages(7);
				else if (this.getOption(OPTION_TYPE) == ITEM_GLOVE)
					img = characterImage.getImages(8);
				else if (this.getOption(OPTION_TYPE) == ITEM_PUNCH)
					img = characterImage.getImages(9);
				g.drawImage(img[frame % img.length], x, y, null);
			}
		}
	}

	public void selectRandom() {
		// Math.random() is always below 1, so index is 0 to 5; e.g. 0.99 gives 5, matching the six
		// ITEM_ constants.
		int index = (int) (Math.random() * 6);
		this.setOption(OPTION_TYPE, index);
	}

	public boolean isRespawnable() {
		return respawnable;
	}

	public void setRespawnable(boolean respawnable) {
		this.respawnable = respawnable;
	}

	@Override
	public boolean isCheckCollidWith(Body target) {
		return false;
	}

	@Override
	public boolean isCheckIntersectWith(Body target) {
		// Overlaps are checked only against players and fire.
		if (target.getType() != BStageArena.MAN1
				&& target.getType() != BStageArena.FIRE1) {
			return false;
		} else {
			return true;
		}
	}
}
