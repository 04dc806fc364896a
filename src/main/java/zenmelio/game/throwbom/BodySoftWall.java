/*
 * A destructible wall that blocks men and bombs. A state event with bit 2 deletes it after 500 ms
 * and schedules a replacement wall at the same spot after WALL_SPAWN_INTERVAL. With probability
 * ITEM_SPAWN_RATE it also drops a random item there. It draws like BodyItem but loops image set 7.
 */
package zenmelio.game.throwbom;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.CharacterImage;
import zenmelio.common.DataManager;
import zenmelio.common.EventHandler;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class BodySoftWall extends Body {

	/**
	 * Guards against scheduling more than one replacement from this instance; each new wall starts
	 * with it true again.
	 */
	private boolean respawnable = true;
	
	public BodySoftWall() {
		setType(BStageThrowBom.SOFT_WALL);
		enableState(4);
		enableState(16);
		enableState(32);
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

	public boolean isCheckCollidWith(Body target) {
		if (target.getType() == BStageThrowBom.MAN1
				|| target.getType() == BStageThrowBom.BOM1) {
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
	
	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state) {
		if ((type == 0 || type == 1)
				&& (state & 2) == 2) {
			long currenttime = bstage.getCurrentTime();
			eventHandler.delete(currenttime, currenttime + 500, this);
			// the wall comes back once, 120 seconds later
			if(respawnable){
				respawnable = false;
				BodySoftWall wall = new BodySoftWall();
				wall.setID(bstage.getNextID());
				wall.setPosition(getPosition());
				// The replacement starts with bits 4 and 16 clear, and state events one second
				// after its add change both bits.
				wall.disableState(4);
				wall.disableState(16);
				eventHandler.add(
						currenttime, currenttime + BStageThrowBom.WALL_SPAWN_INTERVAL, wall);
				eventHandler.state(
						currenttime, currenttime + BStageThrowBom.WALL_SPAWN_INTERVAL+1000, wall,
						(byte) 1, 4);
				eventHandler.state(
						currenttime, currenttime + BStageThrowBom.WALL_SPAWN_INTERVAL+1000, wall,
						(byte) 1, 16);
			}
			
			// The item appears 500 ms after the trigger, as the wall is deleted, gets a state
			// event at 5 s and is deleted at 5.5 s. It is not flagged respawnable, so its own
			// respawn does nothing.
			if(Math.random() < BStageThrowBom.ITEM_SPAWN_RATE){
				BodyItem item = new BodyItem();
				item.setID(bstage.getNextID());
				item.selectRundom();
				item.setPosition(getPosition());
				eventHandler.add(currenttime, currenttime + 500, item);
				eventHandler.state(currenttime, currenttime + 5000, item,
						(byte) 1, 2);
				eventHandler.delete(currenttime, currenttime + 5000 + 500,
						item);
			}
		}
	}

	public void drawCharacter(Graphics g, Dimension offset,
			long currenttime) {
		CharacterImage characterImage = getCharacterImage();
		if(characterImage == null){
			return;
		}
		int offsetx = characterImage.getWidth()/2;
		int offsety = characterImage.getHeight()/2;
		int x = -offset.width + (int)(getPosition().x*DataManager.CHARACTERSIZE - offsetx);
		int y = -offset.height + (int)(getPosition().y*DataManager.CHARACTERSIZE - offsety);
		// Same frame scheme as BodyItem: the first set plays once, then set 3 or 7 loops by n
		// modulo its length.
		int n = (int)(currenttime - getLastStateChange())
				/ DataManager.ANIMINTERVAL;
		if(isState(2)){
			Image[] img = characterImage.getImages(2);
			if(n < img.length){
				g.drawImage(img[n],x,y,null);
			}else{
				img = characterImage.getImages(3);
				g.drawImage(img[n%img.length],x,y,null);
			}
		}else{
			Image[] img = characterImage.getImages(0);
			if(n < img.length){
				g.drawImage(img[n],x,y,null);
			}else{
				img = characterImage.getImages(7);
				g.drawImage(img[n%img.length],x,y,null);
			}
		}
	}

}
