/*
 * Disconnection body event; perform has an empty body, so running it changes nothing.
 */
package zenmelio.client;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;
import zenmelio.common.event.BodyEvent;

/**
 * 切断時のイベント
 *
 */
public class DisconnectEvent implements BodyEvent {
	public void perform(BStage bstage, EventThread eventThread, Body[] bodys){
		
	}
}
