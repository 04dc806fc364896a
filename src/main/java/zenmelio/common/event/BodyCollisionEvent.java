/*
 * Carries one of two kinds of body event: an intersection, built without data, or a collision that
 * holds the pick intersection behind it. The perform method does nothing, so consumers read the
 * kind and the intersection from the getters.
 */
package zenmelio.common.event;

import zenmelio.common.BPickIntersection;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * コリジョンイベントを表現するクラス
 */
public class BodyCollisionEvent implements BodyEvent {
	public static int INTERSECT = 0;
	public static int COLLISION = 1;
	
	private int type;
	private BPickIntersection bPickIntersection;
	
	/**
	 * 交差発生イベントを構築する
	 */
	public BodyCollisionEvent() {
		type = INTERSECT;
	}
	
	/**
	 * コリジョン発生イベントを構築する
	 */
	public BodyCollisionEvent(BPickIntersection bPickIntersection) {
		type = COLLISION;
		this.bPickIntersection = bPickIntersection;
	}
	
	/* (非 Javadoc)
	 * @see zenmelio.common.event.BodyEvent#perform(zenmelio.common.BStage, zenmelio.common.EventThread, zenmelio.common.Body[])
	 */
	public void perform(BStage bstage, EventThread eventThread, Body[] body) {
	}
	
	/**
	 * イベントの種類を取得する<BR>
	 * INTERSECT(0)またはCOLLISION(1)を返す
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Returns null for INTERSECT events, since only the collision constructor sets it.
	 */
	public BPickIntersection getBPickIntersection() {
		return bPickIntersection;
	}
}
