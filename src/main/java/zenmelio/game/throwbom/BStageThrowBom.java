/*
 * Defines the throw-bomb game stage. It maps one-byte type codes to body classes and images, loads
 * the map grid from a text file of digits, and draws the score list, status line and radar over
 * the play field. The type codes are the keys shared by createBodyInstance, the image bundle and
 * the radar colours, and the sound codes are the indexes of the audio bundle. loadBStageFile fills
 * the spawn-point and free-point arrays, and getRandomeFreePoint reads the free points, so loading
 * must come first. eventClientDead queues timed state, health and option events for a dead body
 * and shifts the score of every scored body.
 */
package zenmelio.game.throwbom;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.CharacterImage;
import zenmelio.common.CharacterImageBundle;
import zenmelio.common.CharacterImageED;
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
import java.util.TreeSet;

import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;

public class BStageThrowBom extends BStage {

	//ブロックの種類 コード 1 byte

	/**
	 * 背景
	 */
	public static final byte NONE = 0;

	/**
	 * 壁
	 */
	public static final byte WALL1 = 1;

	/**
	 * 捕まえる用プレイヤー
	 */
	public static final byte MAN1 = 2;

	/**
	 * ボム
	 */
	public static final byte BOM1 = 3;

	/**
	 * 炎
	 */
	public static final byte FIRE1 = 4;

	/**
	 * アイテム
	 */
	public static final byte ITEM = 5;

	/**
	 * Type code of BodySoftWall bodies, which the map loader places for digit 2.
	 */
	public static final byte SOFT_WALL = 7;

	//サウンド コード 1byte

	/**
	 * 炎の音
	 */
	public static final byte SOUND_BOMB = 0;

	/**
	 * ボムを置く音
	 */
	public static final byte SOUND_PUTBOM = 1;

	/**
	 * 死亡した時の音
	 */
	public static final byte SOUND_DEAD = 2;

	/**
	 * ログイン時の音
	 */
	public static final byte SOUND_LOGIN = 3;

	/**
	 * ログアウト時の音
	 */
	public static final byte SOUND_LOGOUT = 4;

	/**
	 * チャット受信時の音
	 */
	public static final byte SOUND_CHAT = 5;

	/**
	 * アイテムを取得した時の音
	 */
	public static final byte SOUND_ITEMGET = 6;

	/**
	 * Scratch set for getSortedBodys, ordered by BodyComparator; each call fills it and clears it,
	 * so it holds no bodies between calls.
	 */
	private TreeSet sorter = new TreeSet( new BodyComparator() );

	public static final float WALL_WIDTH = 0.5f;

	public static final float MAN_WIDTH = 0.3f;

	public static final float BOM_WIDTH = 0.2f;

	public static final float ITEM_WIDTH = 0.49f;

	/**
	 * 基本の炎の大きさ
	 */
	public static final float FIRE_WIDTH = 0.5f;

	/**
	 * 炎のブーストアップ時の大きさの上昇幅
	 */
	public static final float FIRE_WIDTH_INC = 0.25f;

	/**
	 * アイテムのスポーンスパン
	 */
	public static final long ITEM_SPAWN_INTERVAL = 5000;

	/**
	 * 壁を上に生成するスパン
	 */
	public static final long WALL_SPAWN_INTERVAL = 120000;

	/**
	 * 生成率
	 */
	public static final float ITEM_SPAWN_RATE = 0.25f;

	/**
	 * Maps a type code to a new body; BOM1 yields a BodyMissile, and any code without a branch,
	 * such as 6, throws.
	 */
	@Override
	public Body createBodyInstance(byte bodyType) {
		if(bodyType==NONE){
			return new Body();
		}else if(bodyType==WALL1){
			return new BodyWall();
		}else if(bodyType==MAN1){
			return new BodyMan();
		}else if(bodyType==BOM1){
			return new BodyMissile();
		}else if(bodyType==FIRE1){
			return new BodyFire();
		}else if(bodyType==ITEM){
			return new BodyItem();
		}else if(bodyType==SOFT_WALL){
			return new BodySoftWall();
		}else{
			throw new RuntimeException("Unknown Body type");
		}
	}

	/**
	 * Loads one image per drawable type from the class-path root and keys it by the same code
	 * createBodyInstance uses; NONE gets no image. An IOException from any image is printed and
	 * rethrown unchecked, so no partial bundle is returned.
	 */
	@Override
	public CharacterImageBundle createCharacterImageBundle() {
		CharacterImageBundle characterImageBundle = new CharacterImageBundle();
		try{
			CharacterImage img_wall1 = new CharacterImageFD(super.getClass().getClassLoader().getResourceAsStream("wall1.png"));
			CharacterImage img_man1 = new CharacterImageED(super.getClass().getClassLoader().getResourceAsStream("tank1.png"));
			CharacterImage img_bom1 = new CharacterImageFD(super.getClass().getClassLoader().getResourceAsStream("missile1.png"));
			CharacterImage img_fire1= new CharacterImageFD(super.getClass().getClassLoader().getResourceAsStream("fire2.png"));
			CharacterImage img_item= new CharacterImageFD(super.getClass().getClassLoader().getResourceAsStream("item_fire.png"));
			CharacterImage img_soft_wall= new CharacterImageFD(super.getClass().getClassLoader().getResourceAsStream("wall2.png"));
		
			characterImageBundle.putCharacterImage(WALL1, img_wall1);
			characterImageBundle.putCharacterImage(MAN1, img_man1);
			characterImageBundle.putCharacterImage(BOM1, img_bom1);
			characterImageBundle.putCharacterImage(FIRE1, img_fire1);
			characterImageBundle.putCharacterImage(ITEM, img_item);
			characterImageBundle.putCharacterImage(SOFT_WALL, img_soft_wall);
			
			return characterImageBundle;
			}catch(IOException e){
			e.printStackTrace();
			throw new RuntimeException("Can't load CharacterImages");
		}
	}
	
	/**
	 * Loads sound0.wav to sound6.wav and stores each under its own index, so index i plays the
	 * sound whose SOUND_ constant has value i; a new sound needs both a constant and a larger loop
	 * bound.
	 */
	public AudioBundle createAudioBundle(){
		AudioBundle ad = new AudioBundle();
		for(byte i=0;i<7;i++){
			URL url =  super.getClass().getClassLoader().getResource("sound"+i+".wav");
			ad.putAudioData(i, BAudio.loadAudioFile(url));
		}
		return ad;
	}

	@Override
	public BGMBundle createBGMBundle(){
		BGMBundle bgmBundle = new BGMBundle();
		ArrayList al = new ArrayList();
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle06.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle08.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle11.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle14.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle15.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle17.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle18.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle21.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle22.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle25.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle27.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-battle28.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-boss01.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-boss03.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock01.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock03.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock06.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock08.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock09.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock14.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-ivent-rock17.mid"));
		al.add(super.getClass().getClassLoader().getResource("midi/maoutamsi-syber01.mid"));
		// Keys are list positions 0 to 21; a file that fails to parse is printed and skipped,
		// which leaves a gap at its key instead of shifting the later tracks down.
		for(byte i=0;i<al.size();i++){
			URL bgmfileurl = (URL)al.get(i);
			try {
				Sequence sequence = MidiSystem.getSequence(bgmfileurl);
				bgmBundle.putBGM( i , sequence );
			} catch (InvalidMidiDataException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return bgmBundle;
	}
	
	/**
	 * Must agree with createRemoteClientBody, which builds the BodyMan that MAN1 names.
	 */
	public byte getRemoteClientBodyType(){
		return BStageThrowBom.MAN1;
	}

	public Body createRemoteClientBody(){
		return new BodyMan();
	}

	/**
	 * ステージを描画します.<br>
	 */
	public void drawBStage( Graphics bg , long currenttime , Dimension size , Dimension offset , Body myBody , Body myBodyGhost ) {

		super.drawBStage( bg , currenttime , size , offset , myBody , myBodyGhost );
	}

	/**
	 * Lists every scored body as a name column, with its score five character cells to the right,
	 * starting four cells in and three cells down; the current player's row is yellow. Rows step
	 * by the 20-point font size, so with four bodies and C as CHARACTERSIZE the baselines fall at
	 * 3C, 3C+20, 3C+40 and 3C+60.
	 */
	@Override
	public void drawScore(Graphics bg, long currenttime, Dimension size, Body myBody) {
		Font scoreFont = new Font( "Serif" , Font.BOLD , 20 );
		bg.setFont( scoreFont );
    	
		Body[] bodys = getBodysHasScore();
    	int x = DataManager.CHARACTERSIZE*4;
    	int y = DataManager.CHARACTERSIZE*3;
    	String str;
    	for(int i=0;i<bodys.length;i++){
    		if(bodys[i]==myBody){
    			bg.setColor(Color.YELLOW);
    		}else{
    			bg.setColor(Color.WHITE);
    		}
    		bg.drawString(bodys[i].getName(), x, y);
    		str = String.valueOf(bodys[i].getScore());
    		bg.drawString(str , x+DataManager.CHARACTERSIZE*5, y);
    		y+=bg.getFont().getSize();
    	}
	}

	/**
	 * Reads the three upgrade options from myBody, so myBody must not be null here. Text sits on
	 * the bottom edge, each field is placed three character cells right of the previous one, and a
	 * field turns yellow once it reaches its BodyMan maximum.
	 */
	@Override
	public void drawStatus(Graphics bg, long currenttime, Dimension size, Body myBody) {
		Font statusFont = new Font( "Serif" , Font.BOLD , 20 );
		bg.setFont( statusFont );
		int fire = myBody.getOption(BodyMan.OPTION_FIRE);
		int boms = myBody.getOption(BodyMan.OPTION_BOMS);
		int speed = myBody.getOption(BodyMan.OPTION_SPEED);

		int x=0;
		int y=size.height;
		String str;

		if(fire >= BodyMan.MAX_FIRE){
			bg.setColor(Color.YELLOW);
		}else{
			bg.setColor(Color.WHITE);
		}
		str = "Fire : "+fire;
		bg.drawString(str, x, y);
		x += DataManager.CHARACTERSIZE*3;

		if(boms >= BodyMan.MAX_BOMS){
			bg.setColor(Color.YELLOW);
		}else{
			bg.setColor(Color.WHITE);
		}
		str = "Bom : "+boms;
		bg.drawString(str , x, y);
		x += DataManager.CHARACTERSIZE*3;

		if(speed >= BodyMan.MAX_SPEED){
			bg.setColor(Color.YELLOW);
		}else{
			bg.setColor(Color.WHITE);
		}
		str = "Speed : "+speed;
		bg.drawString(str, x, y);
		x += DataManager.CHARACTERSIZE*3;
	}

	/**
	 * Draws a radar in the bottom-right corner at 8 pixels per stage unit, with bodies in the
	 * order getSortedBodys returns.
	 */
	@Override
	public void drawRadar(Graphics bg, long currenttime, Dimension size, Body myBody) {
		Body[] bs = this.getSortedBodys();

		Color backColor = new Color( 127 , 127 , 127 , 63);

		Color myBodyColor = new Color( 0 , 255 , 0 , 191);

		Color manColor = new Color( 0 , 0 , 255 , 191);

		Color bomColor = new Color( 255 , 0 , 0 , 191);

		Color softWallColor = new Color( 255 , 255 , 255 , 127);

		Color wallColor = new Color( 255 , 255 , 255 , 191);

		Color itemColor = new Color( 255 , 255 , 0 , 191);

		//レーダーの背景の描画
		bg.setColor(backColor);
		// Example: a 20 by 15 stage in a 640 by 480 view puts the radar at (480, 360) with a size
		// of 160 by 120.
		int cx = size.width - (int)(this.getSize().x*8);
		int cy = size.height - (int)(this.getSize().y*8);
		bg.fillRect(cx, cy, (int)(this.getSize().x*8), (int)(this.getSize().y*8));

		for(int i=0;i<bs.length;i++){
			switch(bs[i].getType()){
				case BStageThrowBom.SOFT_WALL:
					bg.setColor(softWallColor);
					break;
				case BStageThrowBom.WALL1:
					bg.setColor(wallColor);
					break;
				case BStageThrowBom.MAN1:
					if(myBody!=null && bs[i]==myBody){
						bg.setColor(myBodyColor);
					}else{
						bg.setColor(manColor);
					}
					break;
				case BStageThrowBom.BOM1:
					bg.setColor(bomColor);
					break;
				case BStageThrowBom.ITEM:
					bg.setColor(itemColor);
					break;
				// Fire bodies, plain NONE bodies and any other type get no radar mark.
				default:
					continue;
			}
			// Each mark is an 8-pixel square centred on the body, so in the example above a body
			// at (2.5, 3.5) lands at (480+20-4, 360+28-4) = (496, 384).
			cx = size.width - (int)(this.getSize().x*8) + (int)(bs[i].getPosition().x*8) - 4;
			cy = size.height - (int)(this.getSize().y*8) + (int)(bs[i].getPosition().y*8) - 4;
			bg.fillRect(cx, cy, 8, 8);
		}
	}

    /**
     * Returns all bodies in BodyComparator order: fire first, bombs last, and the rest by
     * ascending y. The array is sized from the body map, and the shared sorter is cleared right
     * after copying so the next call starts empty.
     */
    public Body[] getSortedBodys(){
    	Body[] bs = new Body[bodys.values().size()];
    	sorter.addAll(bodys.values());
    	Object[] objs = sorter.toArray();
    	sorter.clear();
    	System.arraycopy(objs, 0, bs, 0, bs.length);
    	return bs;
    }

	/**
	 * ファイルからBStageを読み取ります。<br>
	 *
	 * <pre>
	 *
	 * 0:壁がない場所 NONE
	 * 1:壁がある場所 WALL1
	 *
	 * </pre>
	 * このメソッドの内部では一時的にすべての座標を Byte値として読み取ります。<br>
	 * @param url 読み込まれるファイル
	 */
	public void loadBStageFile( URL url) throws IOException
	{
		// Each map line is one row and each character one column. The stage width is the longest
		// row, so shorter rows end early and place no bodies or free points past their end.
		byte[][] data = getBytes(url);
		int h = data.length;
		int w = 0;

		for(int i=0;i<h;i++){
			if(w<data[i].length){
				w = data[i].length;
			}
		}

		this.setSize( new BVector2f( w , h ) );
		ArrayList spawnPoints = new ArrayList();
		ArrayList freePoints = new ArrayList();
	
		// A cell at column j, row i becomes the centre (j+0.5, i+0.5). For the line "0130" at row
		// 2, (0.5, 2.5) and (3.5, 2.5) become free points, (1.5, 2.5) gets a wall and (2.5, 2.5) a
		// spawn point. Besides 0 and 1, digit 2 places a soft wall, 3 a spawn point and 4 a
		// respawnable item of random kind; other digits and the -1 stored for non-digits add
		// nothing.
		for( int i=0;i<data.length ;i++ ) {
			for( int j=0; j<data[i].length; j++ ) {
				if(data[i][j]==0){

					//空の場所
					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;
					freePoints.add( pos );

				}else if(data[i][j]==1){

					//壁の位置を読み取る

					Body body = new BodyWall();
					body.setID(getNextID());
					body.getPosition().x = j+0.5f;
					body.getPosition().y = i+0.5f;
					addBody(body);

				}else if(data[i][j]==2){
					
					//ソフトブロック位置ん読み取る
					Body body = new BodySoftWall();
					// Soft-wall cells are also stored as free points, so a random free point can
					// fall on a soft wall; spawn cells are not free points.
					body.setID(getNextID());
					body.getPosition().x = j+0.5f;
					body.getPosition().y = i+0.5f;
					addBody(body);
					
					//空の場所
					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;
					freePoints.add( pos );
				
				}else if(data[i][j]==3){

					//捕まえる用プレイヤーの出現場所を読み取る
					BVector2f pos = new BVector2f();
					pos.x = j+0.5f;
					pos.y = i+0.5f;
					spawnPoints.add( pos );

				}else if(data[i][j]==4){

					//アイテムの位置を読み取る

					BodyItem body = new BodyItem();
					body.setID(getNextID());
					body.selectRundom();
					body.getPosition().x = j+0.5f;
					body.getPosition().y = i+0.5f;
					body.setRespawnable(true);
					addBody(body);

				}
			}
		}
		// Copies each list into a typed array because the raw ArrayList toArray() returns
		// Object[].
		BVector2f[] sps = new BVector2f[spawnPoints.size()];
		System.arraycopy( spawnPoints.toArray() , 0 , sps , 0 , sps.length );
		setSpawnPoint( sps );

		BVector2f[] fps = new BVector2f[freePoints.size()];
		System.arraycopy( freePoints.toArray() , 0 , fps , 0 , fps.length );
		setFreePoint( fps );
	}

	/**
	 * Parses one digit per character; any character Byte.parseByte rejects, such as a letter or a
	 * minus sign, is stored as -1. Each row keeps its own length, so the result can be ragged.
	 */
	private static byte[][] getBytes( URL mapfile ) throws IOException{
		BufferedReader in = new BufferedReader(new InputStreamReader(mapfile.openStream()));
		String line;
		ArrayList al = new ArrayList();
		while((line=in.readLine())!=null){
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
		byte[][] bss = new byte[al.size()][];
		for(int i=0;i<bss.length;i++){
			byte[] bs = (byte[])al.get(i);
			bss[i] = bs;
		}
		return bss;

	}

	/**
	 * 空のランダムな位置を取得します．<br>
	 * loadBStageFile()の中で空の位置のデータも保存されています.<br>
	 * getFreePoint()で取得した位置をランダムに選んで返します．<br>
	 * @return 空のランダムな位置を返します．
	 */
	public BVector2f getRandomeFreePoint(){
		// Picks a uniform index from 0 to length-1; with an empty free-point array the index is 0
		// and the access throws.
		return getFreePoint()[(int)(Math.random()*getFreePoint().length)];
	}

	/**
	 * Centres of every 0 and 2 cell, set by loadBStageFile.
	 */
	private BVector2f[] freePoint;

	public BVector2f[] getFreePoint() {
		return freePoint;
	}

	public void setFreePoint(BVector2f[] freePoint) {
		this.freePoint = freePoint;
	}

	/**
	 * Queues events for the dead body, each running from currenttime to 3000 or 6000 ms later.
	 * They set its health to 100, set fire, speed, bomb count and weapon to 0, and change its
	 * states.
	 */
	public void eventClientDead(long currenttime,Body body){
		getEventHandler().state( currenttime , currenttime+3000 , body , (byte) 2 , 34 );
		getEventHandler().health( currenttime , currenttime+3000 , body , body , BodyHealthEvent.SET , 100 );
		getEventHandler().state( currenttime , currenttime+3000 , body , (byte) 1 , 128 );
		getEventHandler().state( currenttime , currenttime+6000 , body , (byte) 2 , 128 );
		getEventHandler().state( currenttime , currenttime+6000 , body , (byte) 1 , 32 );
		getEventHandler().option( currenttime , currenttime+3000 , body , BodyMan.OPTION_FIRE , 0 );
		getEventHandler().option( currenttime , currenttime+3000 , body , BodyMan.OPTION_SPEED , 0 );
		getEventHandler().option( currenttime , currenttime+3000 , body , BodyMan.OPTION_BOMS , 0 );
		getEventHandler().option( currenttime , currenttime+3000 , body , BodyMan.OPTION_WEAPON , 0 );

		// The dead body loses one point per other scored body, and every other scored body gains
		// one, so the total is unchanged. With four scored bodies the dead one drops by 3 and each
		// other rises by 1; if the dead body has no score, every scored body gains 1.
		Body[] bs = getBodysHasScore();
		int[] scores = new int[bs.length];
		for(int i=0;i<bs.length;i++){
			if( bs[i] == body ){
				bs[i].setScore( bs[i].getScore() - bs.length + 1 );
			}else{
				bs[i].setScore( bs[i].getScore() + 1 );
			}
			scores[i] = bs[i].getScore();
		}
		// Sends the new scores at once, with both times set to currenttime, in the same order as
		// bs.
		getEventHandler().score( currenttime , currenttime , bs , scores );
	}
}
