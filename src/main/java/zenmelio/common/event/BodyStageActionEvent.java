/*
 * Holds an integer stage action code for consumers to read back; perform is empty, so the event
 * itself changes nothing on the stage or its bodies.
 */
package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * ステージ上の動作イベントを表現するクラス
 */
public class BodyStageActionEvent implements BodyEvent {
	private int action;
	
	/**
	 * ステージ動作イベントを構築する
	 */
	public BodyStageActionEvent(int action) {
		this.action = action;
	}
	
	/* (非 Javadoc)
	 * @see zenmelio.common.event.BodyEvent#perform(zenmelio.common.BStage, zenmelio.common.EventThread, zenmelio.common.Body[])
	 */
	public void perform(BStage bstage, EventThread eventThread, Body[] rigidBodys) {
	}
	
	/**
	 * 設定されている動作を取得する<BR>
	 * 返り値の意味は定義していない
	 */
	public int getAction() {
		return action;
	}
}
