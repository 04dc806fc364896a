package zenmelio.game.deathmatch;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventHandler;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;

/**
 * 壁
 * 
 */
public class BodyWall extends Body {

	public static final int ACTION_BOMB = 0;

	/**
	 * コンストラクタ
	 */
	public BodyWall() {
		setType(BStageDeathMatch.WALL1);
		// A plain wall never gets state 32 and never reacts to state changes, so it cannot be
		// destroyed.
		enableState(4);
		enableState(16);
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

	}

	/**
	 * 物理判定を行うか
	 */
	public boolean doPushReport() {
		// No push reports, so other bodies' eventPush is never triggered by a wall.
		return false;
	}

	/**
	 * 微小判定を行うか
	 * 
	 * @param target
	 * @return 判定するならtrue
	 */
	public boolean isCheckCollidWith(Body target) {
		// Fine collision runs only against men and bombs. Items pass through this check.
		if (target.getType() == BStageDeathMatch.MAN1 || target.getType() == BStageDeathMatch.BOM1) {
			return true;
		} else {
			return false;
		}
	}

}
