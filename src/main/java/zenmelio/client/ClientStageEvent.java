package zenmelio.client;

import zenmelio.common.event.BodyEvent;

/**
 * 世界の時刻を含むイベントです。
 * 
 */
public class ClientStageEvent {
	long generationTime;			//何時生成されたか(ミリ秒)。
	private int[] bodysID; 			//イベントを発生させたBody。
	private BodyEvent bodyEvent;	//BodyEventです。
	
	/**
	 * Stores the array reference as passed, without copying it. generationTime stays 0 until
	 * setGenerationTime is called.
	 */
	public ClientStageEvent(int[] bodysID,BodyEvent bodyEvent){
		this.bodysID=bodysID;
		this.bodyEvent=bodyEvent;
	}

	/**
	 * @return Returns the bodyEvent.
	 */
	public BodyEvent getBodyEvent() {
		return bodyEvent;
	}
	/**
	 * @return Returns the bodysID.
	 */
	public int[] getBodysID() {
		return bodysID;
	}
	/**
	 * @return Returns the generationTime.
	 */
	public long getGenerationTime() {
		return generationTime;
	}
	/**
	 * @param generationTime	設定する生成時刻です。
	 */
	public void setGenerationTime(long generationTime) {
		this.generationTime = generationTime;
	}
}
