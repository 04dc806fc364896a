package zenmelio.common.event;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.EventThread;

/**
 * A line a player typed: chat, or a command such as "/note text".
 */
public class BodyCommandEvent implements BodyEvent {
	private String command;

	public BodyCommandEvent(String command) {
		this.command = command;
	}

	public void perform(BStage bstage, EventThread eventThread, Body[] bodys) {
		bodys[0].eventCommand(bstage.getEventHandler(), bstage, command);
	}

	public String getCommand() {
		return command;
	}
}
