/*
 * Bomb body: when an ACTION_BOMB action runs, it either reschedules itself by the pending
 * bombDelay or explodes. To explode, it casts four rays from its cell center (right, up, left,
 * down), each OPTION_FIRE long, and clips each arm of a new BodyFire at the first body hit. It
 * then removes itself, adds the fire, damages each hit body that has state 32, and deletes the
 * fire 500 later. jump() and ACTION_HOP share bombDelay: each hop adds 500 to it, and the next
 * ACTION_BOMB uses it up. A state change carrying bit 2 clears the delay and explodes at once.
 */
package zenmelio.game.deathmatch;

import zenmelio.client.BUserInterface;
import zenmelio.common.BPickIntersection;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.DataManager;
import zenmelio.common.EventHandler;
import zenmelio.common.event.BodyAddEvent;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.event.BodyHealthEvent;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.BAudio;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class BodyBom extends Body {
	/**
	 * Action codes passed back into eventAction through eventHandler.action.
	 */
	public final static int ACTION_BOMB = 0;
	public final static int ACTION_HOP = 1;

	public final static int OPTION_FIRE = 0;
	
	/**
	 * Delay that eventAction adds before the next explosion; jump() adds to it and ACTION_BOMB
	 * resets it to 0 after rescheduling.
	 */
	private int bombDelay = 0;

	public BodyBom() {
		super();

		setType(BStageDeathMatch.BOM1);
		setOptions(new int[1]);
		setOption(OPTION_FIRE, getOption(OPTION_FIRE));
		setPolygon(new BPolygon(BPolygon.SQUARE, BStageDeathMatch.BOM_WIDTH));
		enableState(4);
		enableState(32);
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
	public void drawCharacter(Graphics g, Dimension offset, long currenttime) {
		// The bomb sprite is skipped while state 4 is set; the superclass still draws.
		if(!isState(4)) {
			int offsetx = getCharacterImage().getWidth() / 2;
			int offsety = getCharacterImage().getHeight() / 2;
			int x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx);
			int y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety);
			// Frames elapsed since the last state change; the modulo below loops them, e.g. n = 6
			// with 4 images shows image 2.
			int n = (int)(currenttime - getLastStateChange()) / DataManager.ANIMINTERVAL;
			Image[] img = getCharacterImage().getImages(2);
			g.drawImage(img[n % img.length], x, y, null);
		}
		super.drawCharacter(g, offset, currenttime);
	}
	
	public void actionForClient(BodyEvent bodyEvent, BAudio baudio, BUserInterface ui, long currenttime) {
		if(bodyEvent instanceof BodyAddEvent) {
			baudio.play(BStageDeathMatch.SOUND_PUTBOM, 0);
		}
	}
	/**
	 * Dispatches on the action code; any other code does nothing.
	 */
	public void eventAction(EventHandler eventHandler, BStage bstage, BVector2f position, int action) {
		if(action == ACTION_BOMB) {
			long currenttime = bstage.getCurrentTime();
			if(bombDelay > 0) {
				// Pushes the explosion back by the accumulated delay; the zeroed delay makes the
				// rescheduled action take the explode branch.
				eventHandler.action(currenttime, currenttime + bombDelay, this, getPosition(), ACTION_BOMB);
				bombDelay = 0;
			}else{
				// create new fire
				BVector2f p = new BVector2f(getPosition());
				// Snaps to the cell center by truncation, e.g. x = 3.7 becomes 3.5.
				p.x = .5f + (int)p.x;
				p.y = .5f + (int)p.y;

				// find target
				Body fire = new BodyFire();
				BVector2f end = new BVector2f();
				Body[] tgs = new Body[4];
				// The fire's own 5-entry options array, filled in place with the total length and
				// four clipped arm lengths.
				int[] length = fire.getOptions();
				int l;

				l = getOptions()[OPTION_FIRE];
				length[BodyFire.OPTION_LENGTH] = l;
				end.set(p);
				end.x += l;
				// pickClosest returns null when nothing lies on the ray; otherwise its truncated
				// distance is the arm length, e.g. l = 3 and a hit at 1.6 gives 1.
				BPickIntersection pi = bstage.pickClosest(p, end, 16);
				if(pi != null) {
					length[BodyFire.OPTION_RIGHT] = (int)pi.getDistance();
					// Bodies without state 32 only stop the flame; those with it are recorded as
					// targets, at most one per direction.
					if(pi.getBody().isState(32)) {
						tgs[0] = pi.getBody();
					}
				}else{
					length[BodyFire.OPTION_RIGHT] = l;
				}
				end.set(p);
				end.y -= l;
				pi = bstage.pickClosest(p, end, 16);
				if(pi != null) {
					length[BodyFire.OPTION_UP] = (int)pi.getDistance();
					if(pi.getBody().isState(32)) {
						tgs[1] = pi.getBody();
					}
				}else{
					length[BodyFire.OPTION_UP] = l;
				}
				end.set(p);
				end.x -= l;
				pi = bstage.pickClosest(p, end, 16);
				if(pi != null) {
					length[BodyFire.OPTION_LEFT] = (int)pi.getDistance();
					if(pi.getBody().isState(32)) {
						tgs[2] = pi.getBody();
					}
				}else{
					length[BodyFire.OPTION_LEFT] = l;
				}
				end.set(p);
				end.y += l;
				pi = bstage.pickClosest(p, end, 16);
				if(pi != null) {
					length[BodyFire.OPTION_DOWN] = (int)pi.getDistance();
					if(pi.getBody().isState(32)) {
						tgs[3] = pi.getBody();
					}
				}else{
					length[BodyFire.OPTION_DOWN] = l;
				}

				// create fire
				fire.setOptions(length);
				fire.setPolygon(createBpolygon(length));
				fire.setPosition(p);
				
				// Bomb removal, fire creation and damage all share the current time; only the
				// fire's deletion is deferred.
				eventHandler.delete(currenttime, currenttime, this);
				eventHandler.add(currenttime, currenttime, fire);

				// subtract health for target
				for(int i=0; i<tgs.length; i++) {
					if(tgs[i] != null) {
						eventHandler.health(currenttime, currenttime, tgs[i], fire, BodyHealthEvent.SUB, BodyFire.DAMAGE);
					}
				}

				// delete fire body
				eventHandler.delete(currenttime, currenttime + 500, fire);
			}
		}else if(action == ACTION_HOP) {
			long currenttime = bstage.getCurrentTime();
			// Keeps hopping while moving and still overlapping another body; the next point is one
			// unit along the direction, e.g. direction (3,0) from (2.5,4.5) gives (3.5,4.5).
			if(getDirection().getLength() > 0 && bstage.isIntersectOther(this, 4)) {
				BVector2f pos = new BVector2f(getDirection());
				pos.normalize();
				pos.add(getPosition());
				jump(currenttime, pos, eventHandler);
			}else{
				// Otherwise stops: sends state 36 with type 1 and settles on the cell center.
				eventHandler.state(currenttime, currenttime, this, (byte)1, 36);
				BVector2f pos = new BVector2f(getPosition());
				pos.x = .5f + (int)pos.x;
				pos.y = .5f + (int)pos.y;
				eventHandler.setPosition(currenttime, currenttime, this, pos);
			}
		}
	}
	public void eventCollisition(EventHandler eventHandler, BStage bstage, Body target) {
		// Only when both bodies have state 4: the bomb settles on its cell center with zero
		// vectors passed to move.
		if(isState(4) && target.isState(4)) {
			long currenttime = bstage.getCurrentTime();
			BVector2f v = new BVector2f(0, 0);
			BVector2f p = new BVector2f(getPosition());
			p.x = .5f + (int)p.x;
			p.y = .5f + (int)p.y;
			eventHandler.move(currenttime, currenttime, this, p, v, v);
		}
	}
	public void eventStateChange(EventHandler eventHandler, BStage bstage, byte type, int state) {
		if(type == 0 || type == 1) {
			// Type 0 or 1 with bit 2 set detonates now; zeroing bombDelay stops the action from
			// rescheduling.
			if((state & 2) == 2) {
				long currenttime = bstage.getCurrentTime();
				bombDelay = 0;
				eventHandler.action(currenttime, currenttime, this, getPosition(), ACTION_BOMB);				
			}			
		}
	}

	/**
	 * Builds the fire's cross outline from length[1..4] (right, up, left, down); index 0, the full
	 * length, is skipped, so length needs at least 5 entries.
	 */
	public static BPolygon createBpolygon(int[] length) {
		float[] dls = new float[4];
		for(int i=0; i<dls.length; i++) {
			dls[i] = length[i + 1];
		}
		return new BPolygon(BPolygon.CROSS, BStageDeathMatch.FIRE_WIDTH, dls);
	}
	/**
	 * Intersection is checked only against fire bodies.
	 */
	public boolean isCheckIntersectWith(Body target) {
		if(target.getType() == BStageDeathMatch.FIRE1) {
			return true;
		}else{
			return false;
		}
	}
	public void jump(long currenttime, BVector2f jumpTo, EventHandler eventHandler) {
		// sub is twice the offset from the current position to jumpTo and is used as the move
		// vectors.
		BVector2f sub = new BVector2f(jumpTo), pos = new BVector2f(jumpTo);
		sub.sub(getPosition());
		sub.scale(2);
		eventHandler.state(currenttime, currenttime, this, (byte)2, 36);
		eventHandler.move(currenttime, currenttime, this, getPosition(), sub, sub);
		// The follow-up hop runs 500 later at jumpTo, and the same 500 is added to the bomb delay.
		eventHandler.action(currenttime, currenttime + 500, this, pos, ACTION_HOP);
		addBombDelay(500);
	}
	public void addBombDelay(int delay) {
		bombDelay += delay;
	}
}
