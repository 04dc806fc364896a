/*
 * Flame body that BodyBom creates with its five options set: index 0 is the full arm length and
 * indices 1 to 4 are the clipped right, up, left and down lengths. drawCharacter paints a cross.
 * Each arm gets middle tiles from 1 up to the smaller of its length and the full length minus one,
 * and an end tile at the full length only when the arm reached it unblocked. The center tile is
 * drawn last. The fire damages bodies with state 32 on collision, plays SOUND_BOMB when added, and
 * ignores actions.
 */
package zenmelio.game.deathmatch;

import zenmelio.client.BUserInterface;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.DataManager;
import zenmelio.common.EventHandler;
import zenmelio.common.event.BodyAddEvent;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.event.BodyHealthEvent;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.BAudio;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

public class BodyFire extends Body {
	public final static int OPTION_LENGTH = 0;
	public final static int OPTION_RIGHT = 1;
	public final static int OPTION_UP = 2;
	public final static int OPTION_LEFT = 3;
	public final static int OPTION_DOWN = 4;
	/**
	 * Health subtracted from each body hit, here and by BodyBom's ray targets.
	 */
	public final static int DAMAGE = 100;

	public BodyFire() {
		super();

		setType(BStageDeathMatch.FIRE1);
		setOptions(new int[5]);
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
		int offsetx = getCharacterImage().getWidth() / 2;
		int offsety = getCharacterImage().getHeight() / 2;
		// Every tile uses the same frame index, taken modulo the length of its own image set.
		int n = (int)(currenttime - getLastStateChange()) / DataManager.ANIMINTERVAL;

		Image[] img;
		int x, y;

		img = getCharacterImage().getImages(8);
		// right
		for(int j=1; j<=getOption(OPTION_RIGHT) && j<getOption(OPTION_LENGTH); j++) {
			x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx) + DataManager.CHARACTERSIZE * j;
			y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety);
			g.drawImage(img[n % img.length], x, y, null);
		}
		img = getCharacterImage().getImages(9);
		// up
		for(int j=1; j<=getOption(OPTION_UP) && j<getOption(OPTION_LENGTH); j++) {
			x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx);
			y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety) - DataManager.CHARACTERSIZE * j;
			g.drawImage(img[n % img.length], x, y, null);
		}
		img = getCharacterImage().getImages(10);
		// left
		for(int j=1; j<=getOption(OPTION_LEFT) && j<getOption(OPTION_LENGTH); j++) {
			x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx) - DataManager.CHARACTERSIZE * j;
			y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety);
			g.drawImage(img[n % img.length], x, y, null);
		}
		img = getCharacterImage().getImages(11);
		// down
		for(int j=1; j<=getOption(OPTION_DOWN) && j<getOption(OPTION_LENGTH); j++) {
			x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx);
			y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety) + DataManager.CHARACTERSIZE * j;
			g.drawImage(img[n % img.length], x, y, null);
		}
		// end right
		if(getOption(OPTION_RIGHT) == getOption(OPTION_LENGTH)) {
			img = getCharacterImage().getImages(4);
			x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx) + DataManager.CHARACTERSIZE * getOption(OPTION_LENGTH);
			y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety);
			g.drawImage(img[n % img.length], x, y, null);
		}
		// end top
		if(getOption(OPTION_UP) == getOption(OPTION_LENGTH)) {
			img = getCharacterImage().getImages(5);
			x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx);
			y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety) - DataManager.CHARACTERSIZE * getOptions()[OPTION_LENGTH];
			g.drawImage(img[n % img.length], x, y, null);
		}
		// end left
		if(getOptions()[OPTION_LEFT] == getOption(OPTION_LENGTH)) {
			img = getCharacterImage().getImages(6);
			x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx) - DataManager.CHARACTERSIZE * getOption(OPTION_LENGTH);
			y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety);
			g.drawImage(img[n % img.length], x, y, null);
		}
		// end bottom
		if(getOption(OPTION_DOWN) == getOption(OPTION_LENGTH)) {
			img = getCharacterImage().getImages(7);
			x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx);
			y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety) + DataManager.CHARACTERSIZE * getOption(OPTION_LENGTH);
			g.drawImage(img[n % img.length], x, y, null);
		}

		// center
		img = getCharacterImage().getImages(0);
		// The center tile is painted after all arms, so it overlays them.
		x = -offset.width + (int)(getPosition().x * DataManager.CHARACTERSIZE - offsetx);
		y = -offset.height + (int)(getPosition().y * DataManager.CHARACTERSIZE - offsety);
		g.drawImage(img[n % img.length], x, y, null);
	}
	public void eventAction(EventHandler eventHandler, BStage bstage, BVector2f position, int action) {
		//noop
	}
	public void actionForClient(BodyEvent bodyEvent, BAudio baudio, BUserInterface ui, long currenttime) {
		if(bodyEvent instanceof BodyAddEvent) {
			baudio.play(BStageDeathMatch.SOUND_BOMB, 0);
		}
	}
	public void eventCollisition(EventHandler eventHandler, BStage bstage, Body target) {
		// Only targets with state 32 lose DAMAGE; any other collision does nothing.
		if(target.isState(32)) {
			long currenttime = bstage.getCurrentTime();
			eventHandler.health(currenttime, currenttime, target, this, BodyHealthEvent.SUB, DAMAGE);
		}
	}
	/**
	 * Collision checks are off; isCheckIntersectWith selects state-32 bodies.
	 */
	public boolean isCheckCollidWith(Body target) {
		return false;
	}
	public boolean isCheckIntersectWith(Body target) {
		if(target.isState(32)) {
			return true;
		}else{
			return false;
		}
	}
}
