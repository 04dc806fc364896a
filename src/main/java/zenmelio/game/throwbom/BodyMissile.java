/*
 * A bomb body owned by the man who made it. An ACTION_BOMB action, a state event with bit 2, or a
 * collision with anything but its owner replaces it with a BodyFire. The fire's cross-shaped reach
 * grows with the fire option, and the fire lasts 500 ms. A man holding the kick weapon can push it
 * along the main axis away from him.
 */
package zenmelio.game.throwbom;

import zenmelio.client.BUserInterface;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventHandler;
import zenmelio.common.event.BodyAddEvent;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.BAudio;

public class BodyMissile extends Body {

	public static final int ACTION_BOMB = 0;

	public static final int OPTION_FIRE = 0;

	/**
	 * The man that placed it; collisions with the owner set nothing off.
	 */
	private Body owner;

	public BodyMissile() {
		setType(BStageThrowBom.BOM1);
		setOptions(new int[1]);
		setOption(OPTION_FIRE, getOption(OPTION_FIRE));
		setPolygon(new BPolygon(BPolygon.SQUARE, BStageThrowBom.BOM_WIDTH));
		enableState(32);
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
	public boolean isCheckCollidWith(Body target) {

		if (target.getType() == BStageThrowBom.MAN1) {
			return true;
		}
		return super.isCheckCollidWith(target);
	}

	@Override
	public boolean isCheckIntersectWith(Body target) {
		if(target.getType() == BStageThrowBom.ITEM){
			return false;
		}
		return true;
	}

	public void actionForClient(BodyEvent bodyEvent, BAudio baudio, BUserInterface ui, long currenttime) {
		if(bodyEvent instanceof BodyAddEvent){
			baudio.play(BStageThrowBom.SOUND_PUTBOM, 0);
		}
	}

	public void eventAction(EventHandler eventHandler, BStage bstage,
			BVector2f position, int action) {
		if (action == ACTION_BOMB) {
			long currenttime = bstage.getCurrentTime();
			BVector2f p = new BVector2f(getPosition());
			Body fire = new BodyFire();
			// Reach grows linearly: fire option 3 gives FIRE_WIDTH + 3 * FIRE_WIDTH_INC.
			float length = BStageThrowBom.FIRE_WIDTH + (BStageThrowBom.FIRE_WIDTH_INC * getOption(OPTION_FIRE));
			fire.setOption(BodyFire.OPTION_SIZE, getOption(OPTION_FIRE));
			fire.setPolygon(createBpolygon(length));
			fire.setPosition(p);
			// The bomb is deleted before the fire is added at the copied position, and the fire's
			// own deletion is scheduled 500 ms later.
			eventHandler.delete(currenttime, currenttime, this);
			eventHandler.add(currenttime, currenttime, fire);
			eventHandler.delete(currenttime, currenttime + 500, fire);
		}
	}

	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state) {
		// a bomb that is hit explodes
		if ((type == 0 || type == 1)
				&& (state & 2) == 2) {
			long currenttime = bstage.getCurrentTime();
			eventHandler.action(currenttime, currenttime, this,
					getPosition(), BodyMissile.ACTION_BOMB);
		}
	}

	public void eventCollisition(EventHandler eventHandler, BStage bstage,
			Body target) {
		if(target.getType() == BStageThrowBom.BOM1){
			BodyMissile bom = (BodyMissile)target;
			// Two bombs of the same owner do not set each other off while the other one has a
			// non-zero direction, such as a thrown one.
			if(getOwner() == bom.getOwner() 
					&& bom.getDirection().getLength() > 0){
				return;
			}
		}
		if(target == owner){
			
		}else{
			long currenttime = bstage.getCurrentTime();
			eventHandler.action(currenttime, currenttime, this,
					getPosition(), BodyMissile.ACTION_BOMB);
		}
		
		
	}

	public void eventPush(EventHandler eventHandler, BStage bstage,
			Body target) {
		// a man with the kick weapon pushes the bomb along the main axis
		if(target.getType() == BStageThrowBom.MAN1 
				&&(target.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_KICK) == BodyMan.WEAPON_KICK){
			long currenttime = bstage.getCurrentTime();
			BVector2f v = new BVector2f(getPosition());
			v.x -= target.getPosition().x;
			v.y -= target.getPosition().y;
			// Snaps the push to the larger axis, with ties going to x. For example, bomb (5,3) and
			// man (4,2.6) give (1,0.4), then (1,0), scaled to the man's top speed.
			if(Math.abs(v.x) >= Math.abs(v.y)){
				v.y = 0;
			}else{
				v.x = 0;
			}
			v.normalize();
			v.scale(target.getMaxSpeed());
			eventHandler.move(currenttime, currenttime,
					this, getPosition(), v, v);
		}
		
	}

	public static BPolygon createBpolygon(float size) {
		// Builds three centred rectangles: size by size/2, size/2 by size, and a square of side
		// size/√2 (about 0.707 size). For example, size 4 gives 4×2, 2×4 and about 2.83×2.83.
		float m = (float) (1d / Math.sqrt(2));
		BVector2f[] sizes = { new BVector2f(size, size / 2), new BVector2f(
				size / 2, size), new BVector2f(size * m, size * m) };
		BVector2f[] offsets = { new BVector2f(), new BVector2f(),
				new BVector2f() };
		return new BPolygon(BPolygon.RECTANGLES, sizes, offsets);
	}

	public Body getOwner() {
		return owner;
	}

	public void setOwner(Body owner) {
		this.owner = owner;
	}

}
