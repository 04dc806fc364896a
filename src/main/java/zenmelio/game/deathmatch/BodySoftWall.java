/*
 * A destructible wall. When its state change sets bit 2 with type 0 or 1, it deletes itself after
 * 500 ms, schedules a replacement wall at the same position and, with probability ITEM_SPAWN_RATE,
 * drops a random item. Drawing loops an idle animation while standing and plays a one-shot break
 * animation otherwise. Items that touch the wall have 100 health subtracted.
 */
package zenmelio.game.deathmatch;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.CharacterImage;
import zenmelio.common.DataManager;
import zenmelio.common.EventHandler;
import zenmelio.common.event.BodyHealthEvent;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * 燃え尽き壁
 */
public class BodySoftWall extends Body {
	/**
	 * Ensures this instance schedules at most one replacement even if it sees more down events;
	 * each new wall starts with its own flag set to true.
	 */
	private boolean respawnable = true;

	/**
	 * コンストラクタ
	 */
	public BodySoftWall() {
		setType(BStageDeathMatch.SOFT_WALL);
		// Starts with states 4, 16 and 32 enabled; the replacement wall turns 4 and 16 off and
		// regains them later.
		enableState(4);
		enableState(16);
		enableState(32);
		setPolygon(new BPolygon(BPolygon.SQUARE, BStageDeathMatch.WALL_WIDTH));
	}

	/**
	 * 名前を持つか
	 * 
	 * @return 持たない
	 */
	public boolean hasName() {
		return (false);
	}

	/**
	 * 形状を変えるか
	 * 
	 * @return 変えない
	 */
	public boolean hasVariableBPolygon() {
		return (false);
	}

	/**
	 * ゲーム得点
	 * 
	 * @return ない
	 */
	public boolean hasScore() {
		return (false);
	}

	/**
	 * ステートが変化したときのイベントハンドラ
	 * 
	 * @param eventHandler
	 * @param stage
	 * @param type 処理の種類
	 * @param state 変化するステート
	 */
	public void eventStateChange(EventHandler eventHandler, BStage stage,
			byte type, int state) {
		// ダウンによる復元
		if (type == 0 || type == 1) {
			if ((state & 2) == 2) {
				long currenttime = stage.getCurrentTime();

				eventHandler.delete(currenttime, currenttime + 500, this);
				// 一度だけ、120秒後に同じ位置に再出現させる
				if (respawnable) {
					respawnable = false;
					BodySoftWall wall = new BodySoftWall();
					wall.setID(stage.getNextID());
					wall.setPosition(getPosition());
					// The replacement appears after WALL_SPAWN_INTERVAL with states 4 and 16 off,
					// and both are turned on 1000 ms after it appears.
					wall.disableState(4);
					wall.disableState(16);
					eventHandler.add(currenttime, currenttime + BStageDeathMatch.WALL_SPAWN_INTERVAL, wall);
					eventHandler.state(currenttime, currenttime + BStageDeathMatch.WALL_SPAWN_INTERVAL + 1000, wall, (byte) 1, 4);
					eventHandler.state(currenttime, currenttime + BStageDeathMatch.WALL_SPAWN_INTERVAL + 1000, wall, (byte) 1, 16);
				}

				// Math.random() returns a value in [0, 1), so a rate of 0.3 drops an item on about
				// 30% of breaks.
				if (Math.random() < BStageDeathMatch.ITEM_SPAWN_RATE) {
					BodyItem item = new BodyItem();
					item.setID(stage.getNextID());
					item.selectRandom();
					item.setPosition(getPosition());
					// アイテムを落とす
					eventHandler.add(currenttime, currenttime + 500, item);
					eventHandler.state(currenttime, currenttime + 30000, item, (byte) 1, 2);
					eventHandler.delete(currenttime, currenttime + 30000 + 500, item);
				}
			}
		}
	}

	/**
	 * キャラクターの描画処理
	 * 
	 * @param g
	 * @param offset
	 * @param currenttime
	 */
	public void drawCharacter(java.awt.Graphics g, java.awt.Dimension offset,
			long currenttime) {
		CharacterImage characterImage = getCharacterImage();
		if (characterImage == null) {
			return;
		}

		// Subtracts half the image size so the image is centred on the body's position.
		int offsetx = characterImage.getWidth() / 2;
		int offsety = characterImage.getHeight() / 2;
		int x = -offset.width
				+ (int) (getPosition().x * DataManager.CHARACTERSIZE - offsetx);
		int y = -offset.height
				+ (int) (getPosition().y * DataManager.CHARACTERSIZE - offsety);

		// Counts whole animation intervals since the last state change; the standing wall loops
		// image set 7.
		int frame = (int) (currenttime - getLastStateChange()) / DataManager.ANIMINTERVAL;
		if (!isState(2) && isState(4)) {
			Image[] img = characterImage.getImages(7);
			g.drawImage(img[frame % img.length], x, y, null);
		} else {
			Image[] img = characterImage.getImages(2);
			// Plays image set 2 once, then loops set 3: if set 2 has 4 images, frames 0–3 use set
			// 2 and frame 5 uses set 3 at index 5 modulo its length.
			if (frame < img.length) {
				g.drawImage(img[frame], x, y, null);
			} else {
				img = characterImage.getImages(3);
				g.drawImage(img[frame % img.length], x, y, null);
			}
		}
	}

	/**
	 * アクション時のイベントハンドラ この関数は全てのbodyに対して行われる(全ての生き物を対象にする場合があるため)
	 * 
	 * @param eventHandler
	 * @param stage
	 * @param dir
	 * @param action
	 */
	public void eventAction(EventHandler eventHandler, BStage stage,
			BVector2f dir, int action) {

	}

	/**
	 * 衝突
	 * 
	 * @param eventHandler
	 * @param stage
	 * @param target
	 */
	public void eventCollisition(EventHandler eventHandler, BStage stage,
			Body target) {
		if (target.getType() == BStageDeathMatch.ITEM) {
			long currenttime = stage.getCurrentTime();
			// Any item touching the wall has 100 health subtracted.
			eventHandler.health(currenttime, currenttime, target, this, BodyHealthEvent.SUB, 100);
		}
	}

	/**
	 * 衝突判定を行うか
	 */
	public boolean isCheckIntersectWith(Body target) {
		return super.isCheckIntersectWith(target);
	}

	/**
	 * 物理判定を行うか
	 */
	public boolean doPushReport() {
		// Returns false, so this wall does not request push reports.
		return false;
	}

	/**
	 * 微小判定を行うか
	 * 
	 * @param target
	 * @return 判定するならtrue
	 */
	public boolean isCheckCollidWith(Body target) {
		// Fine collision checks run only against men, bombs and items.
		if (target.getType() == BStageDeathMatch.MAN1 || target.getType() == BStageDeathMatch.BOM1 || target.getType() == BStageDeathMatch.ITEM) {
			return true;
		} else {
			return false;
		}
	}

}
