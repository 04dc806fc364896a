/*
 * A fire body that plays the bomb sound when a client sees it added and draws itself scaled by its
 * size option. It never takes part in collision checks, and on intersecting a target in state 32
 * it subtracts DAMAGE from that target's health.
 */
package zenmelio.game.throwbom;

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

	public static final int OPTION_SIZE = 0;

    public static final int DAMAGE = 100;

	public BodyFire(){
		this.setType(BStageThrowBom.FIRE1);
		this.setOptions(new int[1]);
	}

	public boolean hasName(){
		return false;
	}

	public boolean hasVariableBPolygon(){
		return false;
	}

	public boolean hasScore(){
		return false;
	}

	public void drawCharacter(Graphics g , Dimension offset ,long currenttime){

		//炎の表示サイズ
		float scale = (BStageThrowBom.FIRE_WIDTH+BStageThrowBom.FIRE_WIDTH_INC*this.getOption(OPTION_SIZE) )/BStageThrowBom.FIRE_WIDTH;
		int width = (int)(scale * this.getCharacterImage().getWidth());
		int height = (int)(scale * this.getCharacterImage().getHeight());

		// The frame advances once per ANIMINTERVAL since the last state change and wraps over the
		// frame count.
		int n = (int)(currenttime-getLastStateChange()) / DataManager.ANIMINTERVAL;
		Image[] img = getCharacterImage().getImages(0);
		int x = -offset.width + (int)(getPosition().x*DataManager.CHARACTERSIZE-width/2);
		int y = -offset.height + (int)(getPosition().y*DataManager.CHARACTERSIZE-height/2);
		g.drawImage(img[n%img.length],x,y,width,height,null);
	}

	public void actionForClient(BodyEvent bodyEvent,BAudio baudio,BUserInterface ui,long currenttime){
		if(bodyEvent instanceof BodyAddEvent){
			baudio.play(BStageThrowBom.SOUND_BOMB, 0);
		}
	}

	public void eventAction(EventHandler eventHandler,BStage bstage,BVector2f position,int action){

	}

	public void eventCollisition( EventHandler eventHandler , BStage bstage , Body target) {
		// Only targets in state 32 reach this point through intersection, and the damage applies
		// at once, from and to the stage's current time.
		if( target.isState(32) ){

			long currenttime = bstage.getCurrentTime();
			eventHandler.health(currenttime, currenttime, target, this, BodyHealthEvent.SUB, BodyFire.DAMAGE);
			
		}
	}

	public boolean isCheckCollidWith( Body target ){
		return false;
	}

	public boolean isCheckIntersectWith( Body target ){
		return target.isState(32);
	}
}
