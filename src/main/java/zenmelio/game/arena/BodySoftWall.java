/*
 * Represents a breakable wall block that blocks players and bombs. When a state change of type 0
 * or 1 with bit 2 arrives, it removes itself after 500 ms and, with probability ITEM_SPAWN_RATE,
 * leaves a random non-respawnable BodyItem in its place that is deleted after about 30 seconds.
 * Drawing switches between an intact animation and a breaking animation on state bit 2.
 */
package zenmelio.game.arena;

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

	public BodySoftWall() {
		this.setType(BStageArena.SOFT_WALL);
		this.enableState(4);
		this.enableState(16);
		// Bit 32 is the state BodyFire checks before it intersects and damages a body.
		this.enableState(32);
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
	public void eventStateChange(EventHandler eventHandler, BStage bstage,
			byte type, int state) {
		if (type == 0 || type == 1) {
			if ((state & 2) == 2) {
				long currenttime = bstage.getCurrentTime();
				eventHandler.delete(currenttime, currenttime + 500, this);
				// Math.random() lies in [0,1), so a rate of 0.3 spawns an item in about 30% of
				// cases.
				if (Math.random() < BStageArena.ITEM_SPAWN_RATE) {
					BodyItem body = new BodyItem();
					body.setID(bstage.getNextID());
					body.selectRandom();
					body.setPosition(this.getPosition());
					// The item appears at +500 ms, together with the wall's deletion; at +30000 ms
					// it gets a type 1 state event with value 2, and at +30500 ms it is deleted.
					eventHandler.add(currenttime, currenttime + 500, body);
					eventHandler.state(currenttime, currenttime + 30000, body,
							(byte) 1, 2);
					eventHandler.delete(currenttime, currenttime + 30000 + 500,
							body);
				}
			}
		}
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
		// State bit 2 plays set 2 once and then loops set 3; otherwise set 0 plays once and then
		// set 7 loops.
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
				img = characterImage.getImages(7);
				g.drawImage(img[frame % img.length], x, y, null);
			}
		}
	}

	@Override
	public boolean isCheckCollidWith(Body target) {
		// Only players and bombs are blocked.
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
