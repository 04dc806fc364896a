/*
 * Represents a cross-shaped explosion on the arena grid: a center cell plus flame arms reaching
 * right, up, left and down. The option array holds the full arm length in slot OPTION_LENGTH and
 * each arm's actual reach in the four direction slots, and drawCharacter turns those values into
 * tiles. On the server it checks overlaps only with bodies that carry state bit 32 and subtracts
 * DAMAGE health from each one it touches. On the client it plays the bomb sound when the body is
 * added.
 */
package zenmelio.game.arena;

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

	// Option des Koerpers
	public static final int OPTION_LENGTH = 0;
	/**
	 * Each direction slot holds how many cells the flame reaches that way from the center;
	 * drawCharacter compares it against OPTION_LENGTH to choose between a segment and a tip.
	 */
	public static final int OPTION_RIGHT = 1;
	public static final int OPTION_UP = 2;
	public static final int OPTION_LEFT = 3;
	public static final int OPTION_DOWN = 4;

	/**
	 * Health subtracted per intersection, sent as a BodyHealthEvent.SUB.
	 */
	public static final int DAMAGE = 100;

	public BodyFire() {
		setType(BStageArena.FIRE1);
		// One slot per OPTION_ constant, all starting at 0.
		setOptions(new int[5]);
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
	public void drawCharacter(Graphics g, Dimension offset, long currenttime) {
		// Half the sprite size is subtracted so the image is centred on the body's position, which
		// is given in cells and scaled to pixels by CHARACTERSIZE.
		int offsetx = this.getCharacterImage().getWidth() / 2;
		int offsety = this.getCharacterImage().getHeight() / 2;
		// Counts whole ANIMINTERVAL periods since the last state change; every image set below
		// indexes it modulo its own length so the animation loops.
		int frame = (int) (currenttime - this.getLastStateChange())
				/ DataManager.ANIMINTERVAL;
		Image[] img;
		// Flame rechts
		img = this.getCharacterImage().getImages(8);
		// Middle segments run from step 1 up to the arm's reach but stop before OPTION_LENGTH,
		// because the outermost cell at full length gets a tip sprite instead; e.g. length 3 with
		// reach 3 draws segments at 1 and 2 and a tip at 3, while reach 2 draws segments at 1 and
		// 2 and no tip.
		for (int step = 1; step <= this.getOption(OPTION_RIGHT)
				&& step < this.getOption(OPTION_LENGTH); step++) {
			int x = -offset.width
					+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx)
					+ DataManager.CHARACTERSIZE * step;
			int y = -offset.height
					+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety);
			g.drawImage(img[frame % img.length], x, y, null);
		}
		// Flame hoch
		img = this.getCharacterImage().getImages(9);
		// The upward arm subtracts from y because screen y grows downward; the left arm below
		// mirrors this on x.
		for (int step = 1; step <= this.getOption(OPTION_UP)
				&& step < this.getOption(OPTION_LENGTH); step++) {
			int x = -offset.width
					+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx);
			int y = -offset.height
					+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety)
					- DataManager.CHARACTERSIZE * step;
			g.drawImage(img[frame % img.length], x, y, null);
		}
		// Flame links
		img = this.getCharacterImage().getImages(10);
		for (int step = 1; step <= this.getOption(OPTION_LEFT)
				&& step < this.getOption(OPTION_LENGTH); step++) {
			int x = -offset.width
					+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx)
					- DataManager.CHARACTERSIZE * step;
			int y = -offset.height
					+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety);
			g.drawImage(img[frame % img.length], x, y, null);
		}
		// Flame runter
		img = this.getCharacterImage().getImages(11);
		for (int step = 1; step <= this.getOption(OPTION_DOWN)
				&& step < this.getOption(OPTION_LENGTH); step++) {
			int x = -offset.width
					+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx);
			int y = -offset.height
					+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety)
					+ DataManager.CHARACTERSIZE * step;
			g.drawImage(img[frame % img.length], x, y, null);
		}
		// Flame spitze rechts
		if (this.getOption(OPTION_RIGHT) == this.getOption(OPTION_LENGTH)) {
			img = this.getCharacterImage().getImages(4);
			int x = -offset.width
					+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx)
					+ DataManager.CHARACTERSIZE * this.getOption(OPTION_LENGTH);
			int y = -offset.height
					+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety);
			g.drawImage(img[frame % img.length], x, y, null);
		}
		// Flame spitze hoch
		if (this.getOption(OPTION_UP) == this.getOption(OPTION_LENGTH)) {
			img = this.getCharacterImage().getImages(5);
			int x = -offset.width
					+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx);
			int y = -offset.height
					+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety)
					- DataManager.CHARACTERSIZE
					* this.getOptions()[OPTION_LENGTH];
			g.drawImage(img[frame % img.length], x, y, null);
		}
		// Flame spitze links
		if (this.getOptions()[OPTION_LEFT] == this.getOption(OPTION_LENGTH)) {
			img = this.getCharacterImage().getImages(6);
			int x = -offset.width
					+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx)
					- DataManager.CHARACTERSIZE * this.getOption(OPTION_LENGTH);
			int y = -offset.height
					+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety);
			g.drawImage(img[frame % img.length], x, y, null);
		}
		// Flame spitze runter
		if (this.getOption(OPTION_DOWN) == this.getOption(OPTION_LENGTH)) {
			img = this.getCharacterImage().getImages(7);
			int x = -offset.width
					+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx);
			int y = -offset.height
					+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety)
					+ DataManager.CHARACTERSIZE * this.getOption(OPTION_LENGTH);
			g.drawImage(img[frame % img.length], x, y, null);
		}
		// Flame Mitte
		img = this.getCharacterImage().getImages(0);
		int x = -offset.width
				+ (int) (this.getPosition().x * DataManager.CHARACTERSIZE - offsetx);
		int y = -offset.height
				+ (int) (this.getPosition().y * DataManager.CHARACTERSIZE - offsety);
		g.drawImage(img[frame % img.length], x, y, null);
	}

	@Override
	public void actionForClient(BodyEvent bodyEvent, BAudio audio,
			BUserInterface ui, long currenttime) {
		if (bodyEvent instanceof BodyAddEvent) {
			// Only the add event plays a sound; every other event is ignored here.
			audio.play(BStageArena.SOUND_BOMB, 0);
		}
	}

	@Override
	public void eventAction(EventHandler eventHandler, BStage bstage,
			BVector2f position, int action) {
	}

	@Override
	public void eventCollisition(EventHandler eventHandler, BStage bstage,
			Body target) {
		
		// Only bodies with state bit 32 take damage, the same test isCheckIntersectWith uses to
		// pick which bodies are checked at all.
		if (target.isState(32)) {
			long currenttime = bstage.getCurrentTime();
			eventHandler.health(currenttime, currenttime, target, this,
					BodyHealthEvent.SUB, DAMAGE);
		}
	}

	@Override
	public boolean isCheckCollidWith(Body target) {
		// Fire never blocks movement; it only reports overlaps through isCheckIntersectWith.
		return false;
	}

	@Override
	public boolean isCheckIntersectWith(Body target) {
		if (target.isState(32)) {
			return true;
		}
		return false;
	}
}
