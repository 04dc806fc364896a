/*
 * Pickup body whose option 0 holds its kind, 0 to 5. When a MAN1 body touches it and neither has
 * state 2, it raises the man's fire, speed or bomb count by one if below that count's maximum, or
 * sets a weapon bit the man lacks. It then deletes itself and may respawn. A state change carrying
 * bit 2 deletes it 500 later and may also respawn. respawn works once per item: it queues a random
 * replacement at the same spot, added after ITEM_SPAWN_INTERVAL with state 2 set, then sends it a
 * state event 1000 later.
 */
package zenmelio.game.deathmatch;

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
	public final static int OPTION_TYPE = 0;

	public final static int ITEM_FIRE = 0;
	public final static int ITEM_BOMS = 1;
	public final static int ITEM_SPEED = 2;
	public final static int ITEM_KICK = 3;
	public final static int ITEM_GLOVE = 4;
	public final static int ITEM_PUNCH = 5;

	/**
	 * Only items with this flag set produce a replacement; respawn clears it first, so pickup and
	 * state-change deletions cannot both spawn one.
	 */
	private boolean respawnable = false;
	private int weapon;

	public BodyItem() {
		super();

		setType(BStageDeathMatch.ITEM);
		setOptions(new int[2]);
		enableState(32);
		setPolygon(new BPolygon(BPolygon.SQUARE, BStageDeathMatch.ITEM_WIDTH));
		// Health of 1 lets one fire hit take it to zero or below.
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
	public void actionForClient(BodyEvent bodyEvent, BAudio baudio, BUserInterface ui, long currenttime) {
		if(bodyEvent instanceof BodyDeleteEvent) {
			// The pickup sound plays on deletion only if state 2 is not set.
			if(!isState(2)) {
				baudio.play(BStageDeathMatch.SOUND_ITEMGET, 0);
			}
		}
	}
	public void eventCollisition(EventHandler eventHandler, BStage bstage, Body target) {
		// Nothing happens when the man already has the maximum or the weapon bit; the item then
		// stays in place.
		if(target.getType() == BStageDeathMatch.MAN1 && !target.isState(2) && !isState(2)) {
			long currenttime = bstage.getCurrentTime();
			int item_id = getOption(OPTION_TYPE), w;
			if(item_id == ITEM_FIRE && target.getOption(BodyMan.OPTION_FIRE) < BodyMan.MAX_FIRE) {
				// The counters are sent as byte values, while the weapon cases below send the
				// combined int mask.
				eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_FIRE, (byte)(target.getOption(BodyMan.OPTION_FIRE) + 1));
				eventHandler.delete(currenttime, currenttime, this);
				respawn(eventHandler, currenttime, bstage);
			}else if(item_id == ITEM_SPEED && target.getOption(BodyMan.OPTION_SPEED) < BodyMan.MAX_SPEED) {
					eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_SPEED, (byte)(target.getOption(BodyMan.OPTION_SPEED) + 1));
					eventHandler.delete(currenttime, currenttime, this);
					respawn(eventHandler, currenttime, bstage);
			}else if(item_id == ITEM_BOMS && target.getOption(BodyMan.OPTION_BOMS) < BodyMan.MAX_BOMS) {
					eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_BOMS, (byte)(target.getOption(BodyMan.OPTION_BOMS) + 1));
					eventHandler.delete(currenttime, currenttime, this);
					respawn(eventHandler, currenttime, bstage);
			}else if(item_id == ITEM_KICK && (target.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_KICK) == 0) {
				// OR adds the kick bit without clearing weapons already held.
				w = target.getOption(BodyMan.OPTION_WEAPON) | BodyMan.WEAPON_KICK;
				eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_WEAPON, w);
				eventHandler.delete(currenttime, currenttime, this);
				respawn(eventHandler, currenttime, bstage);
			}else if(item_id == ITEM_PUNCH && (target.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_PUNCH) == 0) {
				w = target.getOption(BodyMan.OPTION_WEAPON) | BodyMan.WEAPON_PUNCH;
				eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_WEAPON, w);
				eventHandler.delete(currenttime, currenttime, this);
				respawn(eventHandler, currenttime, bstage);
			}else if(item_id == ITEM_GLOVE && (target.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_GLOVE) == 0) {
				w = target.getOption(BodyMan.OPTION_WEAPON) | BodyMan.WEAPON_GLOVE;
				eventHandler.option(currenttime, currenttime, target, BodyMan.OPTION_WEAPON, w);
				eventHandler.delete(currenttime, currenttime, this);
				respawn(eventHandler, currenttime, bstage);
			}
		}
	}
	public void eventStateChange(EventHandler eventHandler, BStage bstage, byte type, int state) {
		if(type == 0 || type == 1) {
			if((state & 2) == 2) {
				long currenttime = bstage.getCurrentTime();
				// Type 0 or 1 with bit 2 set removes the item 500 later rather than at once.
				eventHandler.delete(currenttime, currenttime + 500, this);
				respawn(eventHandler, currenttime, bstage);
			}			
		}
	}
	private void respawn(EventHandler eventHandler, long currenttime, BStage bstage) {
		if(respawnable) {
			respawnable = false;
			BodyItem body;
			body = new BodyItem();
			// The replacement gets a fresh ID and a random kind, and is itself respawnable, so the
			// chain continues.
			body.setID(bstage.getNextID());
			body.selectRandom();
			body.setRespawnable(true);
			body.setPosition(getPosition());
			body.enableState(2);
			eventHandler.add(currenttime, currenttime + BStageDeathMatch.ITEM_SPAWN_INTERVAL, body);
			// Sent 1000 after the replacement is added, with type 2 and state 2.
			eventHandler.state(currenttime, currenttime + BStageDeathMatch.ITEM_SPAWN_INTERVAL + 1000L, body, (byte)2, 2);
		}
	}
	public void drawCharacter(Graphics g, Dimension offset, long currenttime) {
		CharacterImage characterImage = getCharacterImage();
		// Nothing is drawn until a character image is assigned.
		if(characterImage == null) {
			return;
		}
		int offsetx = characterImage.getWidth() / 2;
		int offsety = characterImage.getHeight() / 2;
		int x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx);
		int y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety);
		int n = (int)(currenttime - getLastStateChange()) / DataManager.ANIMINTERVAL;
		if(isState(2)) {
			Image[] img = characterImage.getImages(2);
			// Set 2 plays through once, then set 3 loops; e.g. with 4 images in set 2, n = 0 to 3
			// use set 2 and n = 5 uses set 3 at 5 % its length.
			if(n < img.length) {
				g.drawImage(img[n], x, y, null);
			}else{
				img = characterImage.getImages(3);
				g.drawImage(img[n % img.length], x, y, null);
			}
		}else{
			Image[] img = characterImage.getImages(0);
			if(n < img.length) {
				g.drawImage(img[n], x, y, null);
			}else{
				// Past the intro set 0, the kind picks image sets 4 to 9; a kind outside 0 to 5
				// keeps looping set 0.
				if(getOption(OPTION_TYPE) == ITEM_FIRE) {
					img = characterImage.getImages(4);
				}else if(getOption(OPTION_TYPE) == ITEM_SPEED) {
					img = characterImage.getImages(5);
				}else if(getOption(OPTION_TYPE) == ITEM_BOMS) {
					img = characterImage.getImages(6);
				}else if(getOption(OPTION_TYPE) == ITEM_KICK) {
					img = characterImage.getImages(7);
				}else if(getOption(OPTION_TYPE) == ITEM_GLOVE) {
					img = characterImage.getImages(8);
				}else if(getOption(OPTION_TYPE) == ITEM_PUNCH) {
					img = characterImage.getImages(9);
				}
				g.drawImage(img[n % img.length], x, y, null);
			}
		}
	}
	public void selectRandom() {
		int r;
		// Math.random() is in [0,1), so r is 0 to 5, covering ITEM_FIRE through ITEM_PUNCH.
		r = (int)(Math.random() * 6);
		setOption(OPTION_TYPE, r);
	}
	public boolean isRespawnable() {
		return respawnable;
	}
	public void setRespawnable(boolean respawnable) {
		this.respawnable = respawnable;
	}
	/**
	 * Collision checks are off; contact is handled through intersections.
	 */
	public boolean isCheckCollidWith(Body target) {
		return false;
	}
	public boolean isCheckIntersectWith(Body target) {
		// Only men and fire are checked for intersection; other bodies pass through.
		if(target.getType() == BStageDeathMatch.MAN1 || target.getType() == BStageDeathMatch.FIRE1) {
			return true;
		}else{
			return false;
		}
	}
}
