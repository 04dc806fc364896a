/*
 * Sets up a deathmatch stage in which players place bombs. It maps type bytes to Body subclasses
 * and loads images, sounds and MIDI background tracks from the classpath. It reads a digit-grid
 * map file into walls, soft walls, items, spawn points and free points. It draws the score list,
 * the status line and the radar over the view. It also turns a put-bomb action into a throw, and
 * schedules state, health, option and score events when a player joins or dies. The inherited
 * bodys map is the shared state read by the drawing and the scoring code, and sorter is a scratch
 * set used only by getSortedBodys.
 */
package zenmelio.game.deathmatch;

import zenmelio.common.BPickIntersection;
import zenmelio.common.BPickResult;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.CharacterImageBundle;
import zenmelio.common.CharacterImageFD;
import zenmelio.common.DataManager;
import zenmelio.common.event.BodyHealthEvent;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.AudioBundle;
import zenmelio.common.util.BAudio;
import zenmelio.common.util.BGMBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

public class BStageDeathMatch extends BStage{
	
	/**
	 * Type byte for each kind of body; the trailing comment names the class that
	 * createBodyInstance builds for it, and the same bytes key the image bundle and pick the radar
	 * colours.
	 */
	public static final byte NONE=0;//Body
	public static final byte WALL1=1;//BodyWall
	public static final byte MAN1=2;//BodyMan
	public static final byte BOM1=3;//BodyBom
	public static final byte FIRE1=4;//BodyFire
	public static final byte ITEM=5;//BodyItem
	public static final byte SOFT_WALL=7;//BodySoftWall
	
	// sound indices
	public static final byte SOUND_BOMB=0;
	/**
	 * createAudioBundle loads soundN.wav into index N, so each constant plays the file with its
	 * own number.
	 */
	public static final byte SOUND_PUTBOM=1;
	public static final byte SOUND_DEAD=2;
	public static final byte SOUND_LOGIN=3;
	public static final byte SOUND_LOGOUT=4;
	public static final byte SOUND_CHAT=5;
	public static final byte SOUND_ITEMGET=6;
	
	/**
	 * Scratch set, filled and emptied within one getSortedBodys call; bodies that BodyComparator
	 * ranks equal become a single element of a TreeSet.
	 */
	private TreeSet sorter = new TreeSet(new BodyComparator());
	
	public static final float WALL_WIDTH=0.5F;
	public static final float MAN_WIDTH=0.3F;
	public static final float BOM_WIDTH=0.49F;
	public static final float ITEM_WIDTH=0.49F;
	public static final float FIRE_WIDTH=0.2F;
	public static final long ITEM_SPAWN_INTERVAL=30000L;
	public static final long WALL_SPAWN_INTERVAL=120000L;
	public static final float ITEM_SPAWN_RATE=0.25F;
	public static final float THROW_DISTANCE=5.0F;
	public static final float PUNCH_DISTANCE=3.0F;
	
	public BStageDeathMatch(){
		
	}
	
	/**
	 * Only the seven listed bytes are accepted; any other value, such as 6, throws a
	 * RuntimeException.
	 */
	public Body createBodyInstance(byte bodyType){
		if(bodyType==BStageDeathMatch.NONE){
			return new Body();
		}else
		if(bodyType==BStageDeathMatch.WALL1){
			return new BodyWall();
		}else
		if(bodyType==BStageDeathMatch.MAN1){
			return new BodyMan();
		}else
		if(bodyType==BStageDeathMatch.BOM1){
			return new BodyBom();
		}else
		if(bodyType==BStageDeathMatch.FIRE1){
			return new BodyFire();
		}else
		if(bodyType==BStageDeathMatch.ITEM){
			return new BodyItem();
		}else
		if(bodyType==BStageDeathMatch.SOFT_WALL){
			return new BodySoftWall();
		}else{
			throw new RuntimeException("Unknown Body type");
		}

	}
	
	/**
	 * NONE gets no image. One IOException from any load prints its trace and aborts the whole
	 * bundle with a RuntimeException.
	 */
	public CharacterImageBundle createCharacterImageBundle(){
		CharacterImageBundle characterImageBundle=new CharacterImageBundle();
		try{
			CharacterImageFD img_wall1=new CharacterImageFD(getClass().getClassLoader().getResourceAsStream("wall1.png"));
			CharacterImageFD img_man1=new CharacterImageFD(getClass().getClassLoader().getResourceAsStream("man1.png"));
			CharacterImageFD img_bom1=new CharacterImageFD(getClass().getClassLoader().getResourceAsStream("bom1.png"));
			CharacterImageFD img_fire1=new CharacterImageFD(getClass().getClassLoader().getResourceAsStream("fire1.png"));
			CharacterImageFD img_item=new CharacterImageFD(getClass().getClassLoader().getResourceAsStream("item_fire.png"));
			CharacterImageFD img_soft_wall=new CharacterImageFD(getClass().getClassLoader().getResourceAsStream("wall2.png"));
			
			characterImageBundle.putCharacterImage(BStageDeathMatch.WALL1,img_wall1);
			characterImageBundle.putCharacterImage(BStageDeathMatch.MAN1,img_man1);
			characterImageBundle.putCharacterImage(BStageDeathMatch.BOM1,img_bom1);
			characterImageBundle.putCharacterImage(BStageDeathMatch.FIRE1,img_fire1);
			characterImageBundle.putCharacterImage(BStageDeathMatch.ITEM,img_item);
			characterImageBundle.putCharacterImage(BStageDeathMatch.SOFT_WALL,img_soft_wall);
		}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("Can't load CharacterImages");
		}
		return characterImageBundle;
	}
	
	public AudioBundle createAudioBundle(){
		AudioBundle ad=new AudioBundle();
		// The bound 7 covers the indices 0 to 6, SOUND_BOMB through SOUND_ITEMGET.
		for(byte i=0;i<7;i++){
			URL url=getClass().getClassLoader().getResource("sound"+i+".wav");
			ad.putAudioData(i,BAudio.loadAudioFile(url));
		}
		return ad;
	}
	
	/**
	 * A track's index is its position in the list, 0 to 21.
	 */
	public BGMBundle createBGMBundle(){
		BGMBundle bgmBundle = new BGMBundle();
		ArrayList al = new ArrayList();
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle06.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle08.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle11.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle14.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle15.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle17.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle18.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle21.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle22.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle25.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle27.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-battle28.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-boss01.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-boss03.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock01.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock03.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock06.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock08.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock09.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock14.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock17.mid"));
		al.add(getClass().getClassLoader().getResource("midi/maoutamsi-syber01.mid"));
		// A file that fails to parse is only logged, so its index stays empty while later tracks
		// keep their positions.
		for(byte i=0;i<al.size();i++){
			URL bgmfileurl = (URL)al.get(i);
			Sequence sequence;
			try {
				sequence = MidiSystem.getSequence(bgmfileurl);
				bgmBundle.putBGM(i,sequence);
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bgmBundle;
	}
	
	/**
	 * Kept in step with createRemoteClientBody, which always builds a BodyMan, the MAN1 class.
	 */
	public byte getRemoteClientBodyType(){
		return MAN1;
	}
		
	public Body createRemoteClientBody(){
		return new BodyMan();
	}
	
	public void drawBStage(Graphics bg,long currenttime,Dimension size,Dimension offset,Body myBody,Body myBodyGhost){
		super.drawBStage(bg,currenttime,size,offset,myBody,myBodyGhost);
	}
	
	/**
	 * Rows start four character widths in and three down, with the score five character widths to
	 * the right of the name; each row moves down by the font size, here 20 px; the local player's
	 * row is yellow.
	 */
	public void drawScore(Graphics bg,long currenttime,Dimension size,Body myBody){
		Font scoreFont = new Font("Serif",Font.BOLD,20);
		bg.setFont(scoreFont);
		Body bodys[] = getBodysHasScore();
		
		int x=DataManager.CHARACTERSIZE*4;
		int y=DataManager.CHARACTERSIZE*3;
		
		for(int i=0;i<bodys.length;i++){
			if(bodys[i]==myBody){
				bg.setColor(Color.YELLOW);
			}else{
				bg.setColor(Color.WHITE);
			}
			
			bg.drawString(bodys[i].getName(),x,y);
			bg.drawString(String.valueOf(bodys[i].getScore()),x+DataManager.CHARACTERSIZE*5,y);
			y+=bg.getFont().getSize();
		}
	}
	
	/**
	 * Drawn on the bottom edge of the view; each stat turns yellow once it reaches its BodyMan
	 * maximum.
	 */
	public void drawStatus(Graphics bg,long currenttime,Dimension size,Body myBody){
		Font statusFont = new Font("Serif",Font.BOLD,20);
		bg.setFont(statusFont);
		
		int fire = myBody.getOption(BodyMan.OPTION_FIRE);
		int boms = myBody.getOption(BodyMan.OPTION_BOMS);
		int speed = myBody.getOption(BodyMan.OPTION_SPEED);
		
		int x=0;
		int y=size.height;
		String str;
		if(fire>=BodyMan.MAX_FIRE){
			bg.setColor(Color.YELLOW);
		}else{
			bg.setColor(Color.WHITE);
		}
		str="Fire : " + fire;
		bg.drawString(str,x,y);
		x+=DataManager.CHARACTERSIZE*3;
		if(boms>=BodyMan.MAX_BOMS){
			bg.setColor(Color.YELLOW);
		}else{
			bg.setColor(Color.WHITE);
		}
		str="Bom : " + boms;
		bg.drawString(str,x,y);
		x+=DataManager.CHARACTERSIZE*3;
		if(speed>=BodyMan.MAX_SPEED){
			bg.setColor(Color.YELLOW);
		}else{
			bg.setColor(Color.WHITE);
		}
		str="Speed : " + speed;
		bg.drawString(str,x,y);
		x+=DataManager.CHARACTERSIZE*3;
		// Each weapon bit gets a fixed one-character slot, and x moves on whether or not the
		// letter is drawn, so K, G and P always keep their places.
		if((myBody.getOption(BodyMan.OPTION_WEAPON)&BodyMan.WEAPON_KICK)==BodyMan.WEAPON_KICK){
			bg.setColor(Color.YELLOW);
			str="K";
			bg.drawString(str,x,y);
		}
		x+=DataManager.CHARACTERSIZE;
		if((myBody.getOption(BodyMan.OPTION_WEAPON)&BodyMan.WEAPON_GLOVE)==BodyMan.WEAPON_GLOVE){
			bg.setColor(Color.YELLOW);
			str="G";
			bg.drawString(str,x,y);
		}
		x+=DataManager.CHARACTERSIZE;
		if((myBody.getOption(BodyMan.OPTION_WEAPON)&BodyMan.WEAPON_PUNCH)==BodyMan.WEAPON_PUNCH){
			bg.setColor(Color.YELLOW);
			str="P";
			bg.drawString(str,x,y);
		}
		x+=DataManager.CHARACTERSIZE;
	}
	
	/**
	 * The radar draws the stage at 8 px per map unit in the bottom-right corner; for example, a 15
	 * by 13 stage gives a 120 by 104 box at (width-120, height-104).
	 */
	public void drawRadar(Graphics bg,long currenttime,Dimension size,Body myBody){
		Body[] bs = getSortedBodys();
		
		Color backColor = new Color(127,127,127,63);
		Color myBodyColor = new Color(0,255,0,191);
		Color manColor = new Color(0,0,255,191);
		Color bomColor = new Color(255,0,0,191);
		Color softWallColor = new Color(255,255,255,127);
		Color wallColor = new Color(255,255,255,191);
		Color itemColor = new Color(255,255,0,191);
		
		bg.setColor(backColor);
		int cx=size.width-(int)(getSize().x*8);
		int cy=size.height-(int)(getSize().y*8);
		bg.fillRect(
			cx,
			cy,
			(int)(getSize().x*8),
			(int)(getSize().y*8)
		);
		
		for(int i=0;i<bs.length;i++){
			switch(bs[i].getType()){
			case BStageDeathMatch.MAN1:{
				// With no local body, every man is drawn in manColor.
				if(myBody==null || bs[i]!=myBody)
					bg.setColor(manColor);
				else
					bg.setColor(myBodyColor);
				}break;
			case BStageDeathMatch.BOM1:{
				bg.setColor(bomColor);
				}break;
			case BStageDeathMatch.WALL1:{
				bg.setColor(wallColor);
				}break;
			case BStageDeathMatch.SOFT_WALL:{
				bg.setColor(softWallColor);
				}break;
			case BStageDeathMatch.ITEM:{
				bg.setColor(itemColor);
				}break;
			// Bodies without a radar colour, such as FIRE1 and NONE, are skipped before any square
			// is drawn.
			default:
				continue;
			}
			
			// Each body is an 8 by 8 square centred on its position, hence the -4; later bodies in
			// sorted order paint over earlier ones.
			cx=size.width-(int)(getSize().x*8)+(int)(bs[i].getPosition().x*8)-4;
			cy=size.height-(int)(getSize().y*8)+(int)(bs[i].getPosition().y*8)-4;
			bg.fillRect(
				cx,
				cy,
				8,
				8
			);
		}
	}
	
	/**
	 * Returns a snapshot ordered by BodyComparator; clearing sorter afterwards keeps the next call
	 * from seeing stale bodies.
	 */
	public Body[] getSortedBodys(){
		Body[] bs = new Body[this.bodys.values().size()];
		sorter.addAll(this.bodys.values());
		Object[] objs = sorter.toArray();
		sorter.clear();
		System.arraycopy(objs,0,bs,0,bs.length);
		return bs;
	}
	
	
	
	/**
	 * Height is the number of lines and width the longest line, so shorter lines just have fewer
	 * cells; lines "111", "10" and "1301" give a 4 by 3 stage.
	 */
	public void loadBStageFile(URL url)throws IOException{
		byte[][] data = getBytes(url);
		int h=data.length;
		int w=0;
		for(int i=0;i<h;i++){
			if(w<data[i].length){
				w=data[i].length;
			}
		}
		setSize(new BVector2f(w,h));
		
		// map cells: 0 free, 1 wall, 2 soft wall, 3 spawn point, 4 item
		ArrayList spawnPoints=new ArrayList();
		ArrayList freePoints=new ArrayList();
		// Row i becomes y and column j becomes x, and each cell is centred at index+0.5. Values
		// outside 0 to 4, including the -1 from non-digits, create nothing.
		for(int i=0;i<data.length;i++){
			for(int j=0;j<data[i].length;j++){
				if(data[i][j]==0){
					BVector2f pos = new BVector2f();
					pos.x=j+0.5F;
					pos.y=i+0.5F;
					freePoints.add(pos);
				}else
				if(data[i][j]==1){
					// Each body created here takes a fresh ID from getNextID before addBody.
					Body body = new BodyWall();
					body.setID(getNextID());
					body.getPosition().x=j+0.5F;
					body.getPosition().y=i+0.5F;
					
					addBody(body);
				}else
				if(data[i][j]==3){
					BVector2f pos = new BVector2f();
					pos.x=j+0.5F;
					pos.y=i+0.5F;
					spawnPoints.add(pos);
					freePoints.add(pos);
				}else
				if(data[i][j]==2){
					Body body = new BodySoftWall();
					body.setID(getNextID());
					body.getPosition().x=j+0.5F;
					body.getPosition().y=i+0.5F;
					
					addBody(body);
					BVector2f pos = new BVector2f();
					pos.x=j+0.5F;
					pos.y=i+0.5F;
					freePoints.add(pos);
				}else
				if(data[i][j]==4){
					BVector2f pos = new BVector2f();
					pos.x=j+0.5F;
					pos.y=i+0.5F;
					freePoints.add(pos);
					
					BodyItem body = new BodyItem();
					body.setID(getNextID());
					body.selectRandom();
					body.setPosition(pos);
					body.setRespawnable(true);
					addBody(body);
					
				}
			}
		}
		// The lists are copied into typed arrays for the setters, in row-major scan order.
		BVector2f[] sps = new BVector2f[spawnPoints.size()];
		System.arraycopy(spawnPoints.toArray(),0,sps,0,sps.length);
		setSpawnPoint(sps);
		
		BVector2f[] fps = new BVector2f[freePoints.size()];
		System.arraycopy(freePoints.toArray(),0,fps,0,fps.length);
		setFreePoint(fps);
	}
	
	/**
	 * Each character is parsed as one digit, so "10" on a line is two cells, 1 and 0; any
	 * non-digit, such as a space, becomes -1.
	 */
	private static byte[][] getBytes(URL mapfile)throws IOException{
		BufferedReader in = new BufferedReader(new InputStreamReader(mapfile.openStream()));
		String line;
		ArrayList al = new ArrayList();
		while((line = in.readLine())!= null){
			byte[] bs = new byte[line.length()];
			for(int i=0;i<line.length();i++){
				try{
					bs[i] = Byte.parseByte(line.substring(i,i+1));
				}catch(NumberFormatException e){
					bs[i] = -1;
				}
			}
			al.add(bs);
		}
		
		in.close();
		// Rows keep their own lengths, so the result may be ragged.
		byte[][] bss = new byte[al.size()][];
		for(int i=0;i<bss.length;i++){
			byte[] bs = (byte[])al.get(i);
			bss[i] = bs;
		}
		
		return bss;
	}
	
	/**
	 * No action is ever locked; it always returns 0.
	 */
	public int getActionLockTime(Body myBody,int action){
		return 0;
	}
	
	/**
	 * A put-bomb press becomes a throw only if the man's polygon overlaps a bomb in state 4 and
	 * the glove bit is set; otherwise the action comes back unchanged.
	 */
	public int getClientActionHook(Body myBody,int action){
		if(action==BodyMan.ACTION_PUTBOM){
			BPickResult pr = pickAllByType(myBody.getPosition(),myBody.getPolygon(),BStageDeathMatch.BOM1);
			BodyBom bom = null;
			Iterator ite = pr.getBPickIntersections();
			while(ite.hasNext()){
				BPickIntersection pi=(BPickIntersection)ite.next();
				bom = (BodyBom)pi.getBody();
				if(bom.isState(4)){
					break;
				}
				// Clearing bom on each miss leaves it null when no overlapping bomb is in state 4.
				bom=null;
			}
			if(bom!=null){
				if((myBody.getOption(BodyMan.OPTION_WEAPON)&BodyMan.WEAPON_GLOVE)==BodyMan.WEAPON_GLOVE){
					return BodyMan.ACTION_THROWBOM;
				}
			}
		}
		return action;
	}
	
	/**
	 * Death schedules events at +3000 ms: two state changes, health set to 100, and all four
	 * options reset to 0. A further pair of state changes follows at +6000 ms.
	 */
	public void eventClientDead(long currenttime,Body body){
		getEventHandler().state(currenttime,currenttime+3000,body,(byte)2,34);
		getEventHandler().health(currenttime,currenttime+3000,body,body,BodyHealthEvent.SET,100);
		getEventHandler().state(currenttime,currenttime+3000,body,(byte)1,128);
		
		getEventHandler().state(currenttime,currenttime+6000,body,(byte)2,128);
		getEventHandler().state(currenttime,currenttime+6000,body,(byte)1,32);
		
		//reset the options
		getEventHandler().option(currenttime,currenttime+3000,body,BodyMan.OPTION_FIRE,0);
		getEventHandler().option(currenttime,currenttime+3000,body,BodyMan.OPTION_SPEED,0);
		getEventHandler().option(currenttime,currenttime+3000,body,BodyMan.OPTION_BOMS,0);
		getEventHandler().option(currenttime,currenttime+3000,body,BodyMan.OPTION_WEAPON,0);
		
		// The dead body loses one point per other scored body and every other body gains one, so
		// the total is unchanged; with 4 players the dead one gets -3 and the rest +1 each.
		Body bo[]=getBodysHasScore();
		int[] scores = new int[bo.length];
		for(int i=0;i<bo.length;i++){
			if(bo[i]==body){
				bo[i].setScore(bo[i].getScore()-bo.length+1);
			}else{
				bo[i].setScore(bo[i].getScore()+1);
			}
			scores[i] = bo[i].getScore();
		}

		// The score event takes effect at once, with the scores in the same order as bo.
		getEventHandler().score(currenttime,currenttime,bo,scores);
	}
	
	/**
	 * A new body gets two immediate state changes and two more at +3000 ms, mirroring the two
	 * stages scheduled by eventClientDead.
	 */
	public void eventClientPostAdd(long currenttime,Body body){
		getEventHandler().state(currenttime,currenttime,body,(byte)1,128);
		getEventHandler().state(currenttime,currenttime,body,(byte)2,2);
		getEventHandler().state(currenttime,currenttime+3000,body,(byte)2,128);
		getEventHandler().state(currenttime,currenttime+3000,body,(byte)1,32);
	}

	
}
