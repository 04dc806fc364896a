/*
 * Runs the game client's screen: arrow and action keys are turned into a unit direction and
 * pending action flags, a network thread logs in to a server and queues the events it reads, and a
 * draw thread applies them and paints each frame. The network thread checks the protocol string,
 * sends the login, reads the stage and the initial bodies, and queues those bodies as add events
 * before starting a new draw thread, so the first frame already knows the player's own body. Each
 * frame the draw thread predicts the own body's motion with collision sliding and sends move,
 * push, action and command packets through a DataFlusher. It then drains the event queue into the
 * stage, draws into an offscreen buffer, and scales that buffer into the panel. Key handlers and
 * the draw loop share uiVelocity, whose monitor also guards the key flags, and the actions array;
 * the queue has its own lock.
 */
package zenmelio.client;

import zenmelio.common.BPickIntersection;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.CharacterImage;
import zenmelio.common.CharacterImageBundle;
import zenmelio.common.CharacterImageFD;
import zenmelio.common.DataManager;
import zenmelio.common.event.BodyActionEvent;
import zenmelio.common.event.BodyAddEvent;
import zenmelio.common.event.BodyCommandEvent;
import zenmelio.common.event.BodyDeleteEvent;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.event.BodyHealthEvent;
import zenmelio.common.event.BodyMessageEvent;
import zenmelio.common.event.BodyMoveEvent;
import zenmelio.common.event.BodyOptionEvent;
import zenmelio.common.event.BodyPushEvent;
import zenmelio.common.event.BodyScoreEvent;
import zenmelio.common.event.BodySetPotisionEvent;
import zenmelio.common.event.BodySoundEvent;
import zenmelio.common.event.BodyStageMessageEvent;
import zenmelio.common.event.BodyStateEvent;
import zenmelio.common.event.GameSetEvent;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.BAudio;
import zenmelio.common.util.BBGM;
import zenmelio.common.util.CompressedInputStream;
import zenmelio.common.util.CompressedOutputStream;
import zenmelio.common.util.DataFlusher;
import zenmelio.common.util.MesureInputStream;
import zenmelio.common.util.MesureOutputStream;
import zenmelio.common.util.PacketManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.swing.JComponent;

/**
 * Main GUI component of Zenmelio.
 */
public class BStagePanel extends JComponent implements KeyListener{
	/**
	 * Minimam Sleep time in Drawing Thread.
	 */
	public static long MINIMAMWAIT = 10;
	/**
	 * Time for showing the marker after spawning or unlocking.
	 */
	public static long SHOW_MARKER_TIME = 2000;
	/**
	 * Maximum number of sound available.
	 */
	public static int MAXSOUNDS = 5;
	
	/**
	 * Reference to top UI object
	 */
	private BUserInterface userinterface;
	/**
	 * Audio Object
	 */
	private BAudio baudio;
	/**
	 * BGM Object
	 */
	private BBGM bBGM;

	/**
	 * Byte counts taken from the network streams, refreshed about once a second by the draw loop
	 * and shown when F1 turns the rate display on.
	 */
	private int sendRate = 0;
	private int receivedRate = 0;

	/**
	 * Two 64x64 frames cut side by side from marker.png; the draw loop alternates them while the
	 * own body is in state 128.
	 */
	private BufferedImage[] img_marker;

	/**
	 * Image for the ghost body, which follows the server-reported position of the own body rather
	 * than the locally predicted one.
	 */
	private CharacterImage img_ghost;
	/**
	 * Pending action flags for indices 0 to 3, set by Space, V, C and X and cleared by the draw
	 * loop when it sends or remaps them.
	 */
	private boolean[] actions = {false,false,false,false};
	/**
	 * Direction Lock
	 */
	private boolean directionLock = false;
	/* UI velocity input */
	private boolean key_up = false;
	private boolean key_down = false;
	private boolean key_left = false;
	private boolean key_right = false;

	/**
	 * Set on every arrow-key change; the draw loop copies uiVelocity into its input velocity and
	 * clears this flag.
	 */
	private boolean uiVelocityUpdate = false;
	/**
	 * Event time of the last arrow-key change; the draw loop reads it only once, when its run
	 * starts.
	 */
	private long uiLastVelocityUpdateTime =0;

	/**
	 * Unit direction from the arrow keys, or zero; its monitor also guards the four key flags and
	 * the update flag.
	 */
	private BVector2f uiVelocity = new BVector2f();
	
	private NetworkThread networkThread;
	/**
	 * Replaced by a new instance on every successful login, because a Java thread can be started
	 * only once.
	 */
	private DrawThread drawThread = new DrawThread();

	private Font nameFont;
	private Font scoreFont;

	/**
	 * Constructor of Stage Panel.
	 * @param userinterface
	 */
	public BStagePanel(BUserInterface userinterface){
		this.userinterface = userinterface;
		// The preferred size is the default stage width and height in cells times the pixel size
		// of one cell.
		setPreferredSize(new Dimension(DataManager.CHARACTERSIZE*DataManager.DEFAULT_WIDTH,
										DataManager.CHARACTERSIZE*DataManager.DEFAULT_HEIGHT));
		// Missing or unreadable images stop construction with a RuntimeException.
		createImages();
		baudio = new BAudio(MAXSOUNDS);
		bBGM = new BBGM(true);
	}

	/**
	 * Create Images to be used in the application
	 */
	private void createImages(){
		nameFont = new Font("Serif", Font.PLAIN, 12);
		scoreFont = new Font("Serif", Font.BOLD, 20);
		try {
			BufferedImage img = ImageIO.read(getClass().getClassLoader().getResourceAsStream("marker.png"));
			// marker.png must be at least 128 pixels wide and 64 high, or getSubimage throws.
			img_marker = new BufferedImage[] {img.getSubimage(0, 0, 64, 64), img.getSubimage(64, 0, 64, 64) };
			img_ghost = new CharacterImageFD(getClass().getClassLoader().getResourceAsStream("ghost.png"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}

	}

	@Override
	public void keyPressed(KeyEvent e) {
		if(e.getKeyCode() == KeyEvent.VK_SPACE){
			actions[0] = true;
		}else if(e.getKeyCode() == KeyEvent.VK_V){
			actions[1] = true;
		}else if(e.getKeyCode() == KeyEvent.VK_C){
			actions[2] = true;
		}else if(e.getKeyCode() == KeyEvent.VK_X){
			actions[3] = true;
		}else if(e.getKeyCode() == KeyEvent.VK_Z){
			directionLock = true;
		}else if(e.getKeyCode() == KeyEvent.VK_F1){
			drawThread.setShowRate(!drawThread.isShowRate());
		}else if(e.getKeyCode() == KeyEvent.VK_F2){
			drawThread.setShowGhost(!drawThread.isShowGhost());
		}else if(e.getKeyCode() == KeyEvent.VK_F3){
			drawThread.setShowScore(!drawThread.isShowScore());
		}else if(e.getKeyCode() == KeyEvent.VK_F4){
			drawThread.setShowStatus(!drawThread.isShowStatus());
		}else if(e.getKeyCode() == KeyEvent.VK_F5){
			drawThread.setShowRadar(!drawThread.isShowRadar());
		}else if(KeyEvent.VK_F9<=e.getKeyCode() && e.getKeyCode()<=KeyEvent.VK_F12 ){
			int i = e.getKeyCode()-KeyEvent.VK_F9+1;
			if(drawThread.checkDrawOption(i)){
				drawThread.setDrawOption(false,i);
			}else{
				drawThread.setDrawOption(true,i);
			}
		}else{
			// Arrow keys are handled under the uiVelocity lock so the draw thread never reads a
			// half-built vector.
			synchronized(uiVelocity){
				if(e.getKeyCode()==KeyEvent.VK_UP) {
					key_up = true;
					uiVelocityUpdate = true;
					uiLastVelocityUpdateTime = e.getWhen();
				} else if(e.getKeyCode()==KeyEvent.VK_LEFT) {
					key_left = true;
					uiVelocityUpdate = true;
					uiLastVelocityUpdateTime = e.getWhen();
				} else if(e.getKeyCode()==KeyEvent.VK_RIGHT){
					key_right = true;
					uiVelocityUpdate = true;
					uiLastVelocityUpdateTime = e.getWhen();
				} else if(e.getKeyCode()==KeyEvent.VK_DOWN){
					key_down = true;
					uiVelocityUpdate = true;
					uiLastVelocityUpdateTime = e.getWhen();
				}
				updateUIVelocity();
				// Normalizing keeps diagonal moves at the same speed: holding Up and Right gives
				// (1, -1), which becomes about (0.707, -0.707).
				uiVelocity.normalize();
			}
		}
	}

	@Override
	public void keyReleased(KeyEvent e) {
		// Releasing Z ends the direction lock and returns before the movement keys are looked at.
		if(e.getKeyCode() == KeyEvent.VK_Z){
			directionLock = false;
			return;
		}
		synchronized(uiVelocity){
			if(e.getKeyCode()==KeyEvent.VK_UP) {
				key_up = false;
				uiVelocityUpdate = true;
				uiLastVelocityUpdateTime = e.getWhen();
			} else if(e.getKeyCode()==KeyEvent.VK_LEFT) {
				key_left = false;
				uiVelocityUpdate = true;
				uiLastVelocityUpdateTime = e.getWhen();
			} else if(e.getKeyCode()==KeyEvent.VK_RIGHT){
				key_right = false;
				uiVelocityUpdate = true;
				uiLastVelocityUpdateTime = e.getWhen();
			} else if(e.getKeyCode()==KeyEvent.VK_DOWN){
				key_down = false;
				uiVelocityUpdate = true;
				uiLastVelocityUpdateTime = e.getWhen();
			}			
			updateUIVelocity();
			// When every arrow key is up the vector is (0, 0), so it is normalized only when it
			// has length.
			if(uiVelocity.getLength()>0)uiVelocity.normalize();
		}
	}

	@Override
	public void keyTyped(KeyEvent e) {
	}

	/**
	 * Screen y grows downward, so Up subtracts; opposite keys held together cancel to zero on that
	 * axis.
	 */
	private void updateUIVelocity(){
		uiVelocity.set(0.0f, 0.0f);
		if(key_up) uiVelocity.y-=1;
		if(key_down) uiVelocity.y+=1;
		if(key_right) uiVelocity.x+=1;
		if(key_left) uiVelocity.x-=1;
	}

	/**
	 * The text is sent as a BodyCommandEvent on a later frame, once the own body exists.
	 */
	public void setMessage(String message){
		drawThread.setMessage(message);
	}
	
	public void setEnableSound(boolean sound){
		if(sound){
			// Sound is turned off by giving the audio object zero lines and back on by restoring
			// MAXSOUNDS.
			baudio.setLineNum(MAXSOUNDS);
		}else{
			baudio.setLineNum(0);
		}
	}

	public void setEnableBGM(boolean flag){
		bBGM.setBGMEnable(flag);
		// Music starts here only while a draw thread is running; otherwise DrawThread.run starts
		// it when the session begins.
		if(flag && (drawThread!=null) && (drawThread.isAlive())){
			bBGM.play();
		}
	}

	/**
	 * Connects, logs in and reads server events; while reconnectable stays true it connects again
	 * after each session ends or fails.
	 */
	class NetworkThread extends Thread{

		private String host;
		private int port;
		private String uname;
		
		private Socket socket;
		
		private MesureInputStream min;
		private MesureOutputStream mout;
		
		private DataInputStream in;
		private DataOutputStream out;
		
		private boolean reconnectable = true;
		
		NetworkThread(){
			super("Network Thread");
		}
		
		@Override
		public void run() {
			// The first attempt and the attempt after a good session skip the sleep; an attempt
			// after a failure waits 5 seconds.
			boolean wait = false;
			do{
				if(wait){
					try {
						Thread.sleep(5000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}					
				}
				wait = true;
				BStage bstage;
				int myID;
				try {
					userinterface.outputMessage(userinterface.translate("connecting_to", new String[]{host,String.valueOf(port)}));
					// Closes the socket from the previous attempt before opening a new one.
					if(socket != null) socket.close();
					socket = new Socket();
					InetSocketAddress isa = new InetSocketAddress(host, port);
					// The connect gives up after 3000 ms, and the IOException branch then reports
					// the refusal.
					socket.connect(isa, 3000);
					min = new MesureInputStream(socket.getInputStream());
					mout = new MesureOutputStream(socket.getOutputStream());
					in = new DataInputStream(new CompressedInputStream(min, 32768));
					out = new DataOutputStream(new CompressedOutputStream(mout, 32768));
					userinterface.outputMessage(userinterface.translate("connected"));
					// Check protocol
					String protocol = in.readUTF();
					if(!protocol.equals(DataManager.getProtocolVersion())){
						userinterface.outputMessage(userinterface.translate("different_protocol_version", new String[]{DataManager.getProtocolVersion() , protocol}));
						socket.close();
						continue;
					}
					// Login is a request byte, the user name and a boolean, flushed together; the
					// server answers with this client's body ID.
					out.writeByte(DataManager.REQUEST_LOGIN);// client type
					out.writeUTF(uname);
					out.writeBoolean(true);
					out.flush();
					myID = in.readInt();
					if(myID == -1){
						userinterface.outputMessage(userinterface.translate("too_many_clients"));
						// With ID -1 the server is full; the next pass closes this socket at its
						// start.
						continue;
					}
					// The stage must be read before the bodies, because body decoding takes the
					// stage.
					bstage = DataManager.inputBStage(in);
					wait = false;
				} catch (IOException e) {
					userinterface.outputMessage(userinterface.translate("connection_refused"));
					e.printStackTrace();
					continue;
				}
				
				try {
					if(drawThread != null) {
						// The old draw thread is stopped and joined first, so only one loop ever
						// writes to the offscreen buffer and the shared flags.
						drawThread.stopDrawThread();
					}
					drawThread = new DrawThread();
				
					// queue the initial bodies as add events
					Body[] bodys = DataManager.inputBodys(in, bstage);
					// Each initial body is queued before the draw thread starts, with no target
					// IDs, because add events are handled by event type.
					for(int i=0;i<bodys.length;i++){
						BodyAddEvent bae = new BodyAddEvent(bodys[i]);
						ClientStageEvent cse = new ClientStageEvent(new int[]{},bae);
						drawThread.putStageEvent(cse);
					}

					drawThread.startDrawThread(bstage, out, myID);
					
					// Each message is a body count, that many body IDs, then one event; the
					// receive time becomes the event's generation time.
					while(socket.isConnected()){
						int bodyCount = in.readInt();
						int[] bodysID = readBodysID(bodyCount);
						BodyEvent be = DataManager.inputBodyEvent(in, bstage);
						ClientStageEvent cse = new ClientStageEvent(bodysID,be);
						cse.setGenerationTime(System.currentTimeMillis());
						drawThread.putStageEvent(cse);
						if(be instanceof GameSetEvent ){
							GameSetEvent gse = (GameSetEvent) be;
							// exit if timeLimit = 0
							if(gse.getTimeLimit()==0){
								userinterface.outputMessage(userinterface.translate("game_set"));
								try {
									Thread.sleep(5000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								// A zero time limit ends the game: after 5 seconds the read loop
								// ends and, if still reconnectable, a new session starts at once.
								break;
							}
						}
					}
				} catch(IOException e){
					// A read failure, including one caused by stopNetworkThread closing the
					// socket, queues a DisconnectEvent so the draw loop halts all bodies.
					ClientStageEvent disconnectEvent = new ClientStageEvent(new int[]{},new DisconnectEvent());
					drawThread.putStageEvent(disconnectEvent);
					userinterface.outputMessage(userinterface.translate("connection_disconnected"));
				}
			}while(reconnectable);
			
		}

		/**
		 * Reads count IDs without trusting count for the first allocation: it starts at most 16
		 * and doubles up to count; for 40 it grows 16, 32, 40.
		 */
		private int[] readBodysID(int count) throws IOException {
			if(count < 0){
				// A negative count throws, and run treats that as a disconnect.
				throw new IOException("invalid body count: " + count);
			}
			int[] ids = new int[Math.min(count, 16)];
			for(int i=0;i<count;i++){
				if(i == ids.length){
					ids = Arrays.copyOf(ids, Math.min(count, ids.length*2));
				}
				ids[i] = in.readInt();
			}
			return ids;
		}

		/**
		 * Stops a running thread first, then stores the connection details before start so run can
		 * see them.
		 */
		public synchronized void startSession(String host, int port, String uname){
			if(isAlive()){
				setReconnectable(false);
				stopNetworkThread();
			}
			this.host = host;
			this.port = port;
			this.uname = uname;
			start();
		}
		
		/**
		 * Clearing reconnectable ends the outer loop, and closing the socket breaks the blocked
		 * read so join can return.
		 */
		public void stopNetworkThread(){
			reconnectable = false;
			if((socket!=null)&&(socket.isConnected())){
				try {
					socket.close();
				} catch (IOException e) {
				}
				try {
					join();
				} catch (InterruptedException e) {
				}
				
			}
		}
		
		/**
		 * Returns 0 until the first connection has created the measuring streams.
		 */
		public int getSend(){
			if(mout==null) return 0;
			return mout.getSend();
		}
		
		public int getReceive(){
			if(min==null) return 0;
			return min.getReceive();
		}
		
		/**
		 * Called only by the draw loop, which starts after the streams exist.
		 */
		public void resetSend(){
			mout.resetSend();
		}
		
		public void resetReceive(){
			min.resetReceive();
		}
		
		public boolean isReconnectable() {
			return reconnectable;
		}
		
		public void setReconnectable(boolean reconnectable) {
			this.reconnectable = reconnectable;
		}
		
	}
	
	
	/**
	 * Creates a fresh network thread for each session, since a finished thread cannot be
	 * restarted.
	 */
	public void startSession(String host, int port, String uname){
		if(networkThread != null) {
			networkThread.stopNetworkThread();
		}
		System.gc();
		networkThread = new NetworkThread();
		networkThread.startSession(host, port, uname);			
	}
	
	/**
	 * The draw thread is not stopped here; it receives the DisconnectEvent queued when the read
	 * fails.
	 */
	public void stopSession(){
		if(networkThread != null) {
			networkThread.stopNetworkThread();
		}
	}
		

	/**
	 * Per-frame loop: predicts and reports the own body, advances the others, applies queued
	 * events, draws, and sleeps at least MINIMAMWAIT.
	 */
	class DrawThread extends Thread{
		
		/**
		 * At most one pending command; a new setMessage replaces one not yet sent.
		 */
		private String message;
		
		private int fps = 0;
		private int fpsCount = 0;

		/**
		 * Time after which fps and the byte rates are sampled again, one second after the last
		 * sample.
		 */
		private long nextRateUpdate = 0;
		
		private boolean showRate = false;
		private boolean showGhost = false;
		private boolean showScore = false;
		private boolean showStatus = true;
		private boolean showRadar = false;
		/**
		 * Set to the current time plus SHOW_MARKER_TIME when the own body appears or when states 2
		 * or 64 are cleared from it.
		 */
		private long showMarker = 0;

		private BStage bstage;
		private Body myBody;
		private Body myBodyGhost;
		/**
		 * Filled by the network thread and drained at each frame; every access holds the list's
		 * own monitor.
		 */
		private ArrayList stageEvents = new ArrayList();
		
		private DataOutputStream out;
		private int myID;

		private CharacterImageBundle characterImageBundle;
		
		/**
		 * The loop runs while this is true; stopDrawThread clears it and waits for the loop to
		 * finish.
		 */
		private boolean goflag = false;
		
		DrawThread(){
			super("Draw Thread");
		}
		
		/**
		 * Drops the own body, its ghost and all queued events.
		 */
		private void reset(){
			myBody = null;
			myBodyGhost = null;
			synchronized(stageEvents){
				stageEvents.clear();
			}
		}
		
		/**
		 * Needs the stage before start, because run reads the stage for its audio, music and
		 * bodies at once.
		 */
		private synchronized void startDrawThread(BStage bstage, DataOutputStream out, int myID){
			if(isAlive()){
				stopDrawThread();
			}
			this.bstage = bstage;
			this.out = out;
			this.myID = myID;
			this.characterImageBundle = bstage.createCharacterImageBundle();
			drawThread.setPriority(Thread.MIN_PRIORITY+1);
			drawThread.start();
		}
		
		/**
		 * Clearing the flag lets the current frame finish; after it, run disposes the flusher and
		 * stops the music. Join returns at once on a thread that never started.
		 */
		public void stopDrawThread(){
			goflag = false;
			try {
				join();
			} catch (InterruptedException e) {
			}
		}
		
		public void run(){
			super.run();
			boolean stopFlag = false;
			// Audio and music bundles come from the stage the server sent, so they are set up for
			// each session.
			baudio.setAudioBundle(bstage.createAudioBundle());
			bBGM.setBgmBundle(bstage.createBGMBundle());
			bBGM.play();
			DataFlusher dataFlusher = new DataFlusher("DataFlusher Thread", out, 7);
			dataFlusher.start();
			PacketManager packetManager = new PacketManager();
			Dimension size = new Dimension(DataManager.CHARACTERSIZE*DataManager.DEFAULT_WIDTH,DataManager.CHARACTERSIZE*DataManager.DEFAULT_HEIGHT);
			Dimension offset = new Dimension();
			// Frames are drawn at the fixed default size and only scaled when copied to the panel.
			BufferedImage buf = new BufferedImage(size.width,size.height,BufferedImage.TYPE_INT_RGB);
			Graphics bg = buf.getGraphics();

			goflag = true;
			Body[] bs = bstage.getBodys();
			long currenttime = System.currentTimeMillis();
			long lastUpdateTime = currenttime;
			// Counts down by each frame's elapsed time; a GameSetEvent replaces it with the
			// server's limit in milliseconds.
			long timelimit = currenttime;
			final BVector2f inputVelocity = new BVector2f();
			long lastVelocityUpdateTime = uiLastVelocityUpdateTime;
			final BVector2f lastSendVelocity = new BVector2f();
			final BVector2f lastSendDirection = new BVector2f();
			// The body pushed last, so that a push is reported once per new contact and not on
			// every frame.
			Body lastCollidWith = null;

			// Until this time the own body gets zero input velocity and no actions are sent.
			long actionLock = currenttime;

			while(goflag){
				lastUpdateTime = currenttime;
				currenttime = System.currentTimeMillis();
				timelimit -= (currenttime-lastUpdateTime);

				// update myBody
				if((myBody != null)&&(!stopFlag)){
					synchronized(uiVelocity){
						// During an action lock the body is stopped, and marking an update makes
						// the stop take effect right away.
						if(currenttime < actionLock){
							uiVelocityUpdate = true;
							lastVelocityUpdateTime = currenttime;
							inputVelocity.set(0,0);
						}else if(uiVelocityUpdate){
							// Moves the change time into (lastUpdateTime, currenttime] so the step
							// loop can apply it this frame; with lastUpdateTime 1000, currenttime
							// 1016 and a change at 990 it becomes 1001.
							if(lastVelocityUpdateTime<=lastUpdateTime){
								lastVelocityUpdateTime = lastUpdateTime+1;
							} else if(lastVelocityUpdateTime>currenttime) {
								lastVelocityUpdateTime = currenttime;
							}
							uiVelocityUpdate = false;
							inputVelocity.set(uiVelocity);
							// The unit direction is scaled to the body's maximum speed.
							inputVelocity.scale(myBody.getMaxSpeed());
						}
					}

					// The position before this frame's step is what the move event reports.
					BVector2f pos = new BVector2f(myBody.getPosition());
					boolean isCollid = false;
					
					// States 2 and 64 freeze the own body; its velocity is zeroed in the else
					// branch.
					if(!(myBody.isState(2) ||
						 myBody.isState(64))){
						Body collidWith = null;
						int count = 0;
						// Steps the own body up to currenttime in at most 10 sub-steps, each
						// ending at the earliest of the next collision, the velocity change and
						// currenttime; the 11th jumps straight to currenttime.
						while(currenttime > myBody.getLastUpdate()) {
							if(count>=10){
								myBody.setCurrentTime(currenttime);
								break;
							}
							count++;
							long nextUpdateTime = currenttime;
							BPickIntersection bpi = bstage.pickNextCollision(myBody);
							isCollid = false;
							if(bpi != null){
								// The collision distance is multiplied by 1000 and added to the
								// body's last update time, so a distance of 0.25 lands 250 ms
								// after it.
								long collisionTime = (long)(bpi.getDistance()*1000);
								collisionTime += myBody.getLastUpdate();
								if(collisionTime <= nextUpdateTime) {
									isCollid = true;
									nextUpdateTime = collisionTime;
								}
							}
							// A velocity change that comes before any collision is applied first:
							// step to it, then set the new velocity and, unless Z is held, the
							// facing.
							if((myBody.getLastUpdate()<lastVelocityUpdateTime)&&(lastVelocityUpdateTime<=nextUpdateTime)){
								nextUpdateTime = lastVelocityUpdateTime;
								myBody.update(lastVelocityUpdateTime);
								myBody.setVelocity(inputVelocity);
								if((inputVelocity.getLength()>0) && (!directionLock)) myBody.setDirection(inputVelocity);
							}else{
								if(isCollid){
									collidWith = bpi.getBody();
									BVector2f vel = myBody.getVelocity();
									BVector2f normal = bpi.getNormal2();
									normal.x = -normal.x;
									normal.y = -normal.y;
									// The body stops 1 ms short of contact so the next sub-step
									// does not start inside the obstacle.
									myBody.update(nextUpdateTime-1);
									if((vel.getLength()>0) && (normal.getLength()>0)){
										// Projection equals the dot product of velocity and
										// normal, so subtracting it along the normal leaves the
										// sliding part; velocity (2,2) on normal (1,0) becomes
										// (0,2), which is longer than half of 2.83, so it is
										// rescaled to (0,2.83).
										float cos = BVector2f.getDot(vel,normal)/vel.getLength();
										// Moving exactly along the surface gives cos 0, which is
										// replaced by -1: velocity (2,0) with normal (0,1) becomes
										// (2,2), then is rescaled to about (1.41,1.41).
										if (cos==0) cos = -1;
										float scale = vel.getLength();
										float projection = scale * cos;
										vel.x -= projection * normal.x;
										vel.y -= projection * normal.y;
										if(vel.getLength()> scale/2){
											vel.normalize();
											vel.scale(scale);
										}else if(vel.getLength()<scale/1000){
											// A head-on hit, such as (2,0) on normal (1,0), leaves
											// almost nothing, and that remainder is set to exactly
											// zero.
											vel.set(0,0);
										}
										// Marking an update makes the next frame reapply the key
										// velocity, so the body does not stay on the slide
										// direction after the contact ends.
										if(nextUpdateTime>lastVelocityUpdateTime) uiVelocityUpdate = true;
										myBody.setVelocity(vel);
									}else{
										myBody.getVelocity().set(0,0);
									}
								}else{
									myBody.update(nextUpdateTime);
								}
							}
						}
						// A push event is sent once per newly touched body that asks for push
						// reports; touching nothing, or a body that does not ask, resets the
						// memory.
						if((collidWith != null) && collidWith.doPushReport()) {
							if(collidWith!=lastCollidWith) {
								lastCollidWith = collidWith;
								BodyPushEvent bpe = new BodyPushEvent(collidWith.getID());
								dataFlusher.sendPacket(packetManager.makePacket(bpe));
							}
						} else {
							lastCollidWith = null;
						}
					}else{
						myBody.getVelocity().set(0,0);
					}
					// A move packet goes out when the velocity or facing differs from the last one
					// sent, or when a collision happened with the velocity unchanged.
					if((!myBody.getVelocity().equals(lastSendVelocity)) ||
					   (!myBody.getDirection().equals(lastSendDirection)) ||
					   ((myBody.getVelocity().equals(lastSendVelocity))&&isCollid)){
						lastSendVelocity.set(myBody.getVelocity());
						lastSendDirection.set(myBody.getDirection());
						BodyMoveEvent bme = new BodyMoveEvent(pos,myBody.getVelocity(),myBody.getDirection());
						dataFlusher.sendPacket(packetManager.makePacket(bme));
					}
					if(currenttime>=actionLock){
						// First pass: each pressed action is passed through the stage's client
						// hook, which may set a different action index instead.
						for(int i=0;i<actions.length;i++){
							if(actions[i]){
								actions[i] = false;
								int j = bstage.getClientActionHook(myBody, i);
								actions[j]=true;
							}
						}
						
						// Second pass: each remaining action is sent at the current position and
						// sets the lock to that action's lock time.
						for(int i=0;i<actions.length;i++){
							if(actions[i]){
								actions[i] = false;
								actionLock = currenttime + bstage.getActionLockTime(myBody, i);
								BodyActionEvent bae = new BodyActionEvent(myBody.getPosition(), i);
								dataFlusher.sendPacket(packetManager.makePacket(bae));
							}
						}
					}
					if(message!=null){
						// Taken under the same monitor as setMessage, so a message is not lost
						// between sending and clearing.
						synchronized(this){
							BodyCommandEvent bce = new BodyCommandEvent(message);
							dataFlusher.sendPacket(packetManager.makePacket(bce));
							message = null;
						}
					}
					// The ghost is carried forward from the last server move so it shows where the
					// server thinks the own body is.
					myBodyGhost.update(currenttime);
				}

				// update the other bodies
				bs = bstage.getBodys();				
				for(int i=0;i<bs.length;i++){
					if(bs[i] != myBody){
						bs[i].update(currenttime);
					}
				}
				// check stage events
				synchronized(stageEvents){
					while(stageEvents.size()>0){
						ClientStageEvent cse = (ClientStageEvent)stageEvents.remove(0);
						// IDs are looked up in the stage; an unknown ID leaves a null entry.
						Body[] cbs = new Body[cse.getBodysID().length];
						for(int i=0;i<cbs.length;i++){
							cbs[i] = bstage.getBody(cse.getBodysID()[i]);
						}
						// The first target body gets the event through actionForClient before the
						// type-specific handling below.
						if((cbs.length>0)&&(cbs[0]!=null)){
							cbs[0].actionForClient(cse.getBodyEvent(), baudio, userinterface,currenttime);
						}
						if(cse.getBodyEvent() instanceof BodyAddEvent){
							BodyAddEvent bae = (BodyAddEvent)cse.getBodyEvent();
							Body sb = bae.getBody();
							CharacterImage ci = characterImageBundle.getCharacterImage(sb.getType());
							if(ci != null) {
								sb.setCharacterImage(ci);
							}
							if(sb.getType() == bstage.getRemoteClientBodyType()){
								userinterface.outputMessage(userinterface.translate("others_login", new String[]{sb.getName()}));
							}
							sb.setLastStateChange(currenttime);
							// When the new body carries this client's ID it becomes the own body,
							// the marker is shown, and a ghost copy is made with the ghost image.
							if(sb.getID()==myID){
								myBody = sb;
								showMarker = currenttime+SHOW_MARKER_TIME;
								myBodyGhost = new Body();
								myBodyGhost.set(myBody);
								myBodyGhost.setCharacterImage(img_ghost);
							}
							sb.setCurrentTime(currenttime);
							bstage.addBody(sb);
							sb.actionForClient(cse.getBodyEvent(), baudio, userinterface,currenttime);
						}else if(cse.getBodyEvent() instanceof BodyDeleteEvent){
							if(cbs[0].getType() == bstage.getRemoteClientBodyType()){
								userinterface.outputMessage(userinterface.translate("others_logout", new String[]{cbs[0].getName()}));
							}
							bstage.removeBody(cbs[0]);
						}else if(cse.getBodyEvent() instanceof BodyMoveEvent){
							BodyMoveEvent bme = (BodyMoveEvent)cse.getBodyEvent();
							// A server move for the own body goes only to the ghost, so local
							// prediction is not overwritten.
							if(cbs[0] == myBody){
								// keep position for update with input-key
								myBodyGhost.setPosition(bme.getPosition());
								myBodyGhost.setVelocity(bme.getVelocity());
								myBodyGhost.setDirection(bme.getDirection());
								myBodyGhost.setCurrentTime(cse.getGenerationTime());
							}else{
								cbs[0].setPosition(bme.getPosition());
								cbs[0].setVelocity(bme.getVelocity());
								cbs[0].setDirection(bme.getDirection());
								cbs[0].setCurrentTime(cse.getGenerationTime());
							}
						}else if(cse.getBodyEvent() instanceof BodySetPotisionEvent){
							BodySetPotisionEvent bse = (BodySetPotisionEvent)cse.getBodyEvent();
							cbs[0].setPosition(bse.getPosition());
							cbs[0].getVelocity().set(0,0);
							// A forced position change snaps both the own body and its ghost and
							// stops them.
							if(cbs[0] == myBody){
								// keep position for update with input-key
								myBodyGhost.setPosition(bse.getPosition());
								myBodyGhost.getVelocity().set(0,0);
							}
						}else if(cse.getBodyEvent() instanceof BodyStateEvent){
							BodyStateEvent bse = (BodyStateEvent)cse.getBodyEvent();
							Body tg = cbs[0];
							// Type 0 replaces the state bits, 1 sets the given bits and 2 clears
							// them.
							switch(bse.getType()){
							case 0:
								tg.setState(bse.getState());
								break;
							case 1:
								tg.enableState(bse.getState());
								break;
							case 2:
								tg.disableState(bse.getState());
								if(tg==myBody){
									if(((bse.getState()&2)==2)||
										((bse.getState()&64)==64)){
										showMarker = currenttime+SHOW_MARKER_TIME;
									}
								}
								break;
							}
						}else if(cse.getBodyEvent() instanceof BodyOptionEvent){
							BodyOptionEvent boe = (BodyOptionEvent)cse.getBodyEvent();
							cbs[0].setOption(boe.getType(), boe.getValue());
						}else if(cse.getBodyEvent() instanceof BodyHealthEvent){
							BodyHealthEvent bhe = (BodyHealthEvent) cse.getBodyEvent();
							Body to = cbs[0];
							if(bhe.getType() == BodyHealthEvent.SUB){
								to.setHealth(to.getHealth()-bhe.gethealth());
							}else if(bhe.getType() == BodyHealthEvent.ADD){
								to.setHealth(to.getHealth()+bhe.gethealth());
							}else if(bhe.getType() == BodyHealthEvent.SET){
								to.setHealth(bhe.gethealth());
							}
						}else if(cse.getBodyEvent() instanceof BodyMessageEvent){
							BodyMessageEvent bme = (BodyMessageEvent)cse.getBodyEvent();
							if(bme.getType()== DataManager.MESSAGE_SYSTEM){
								userinterface.outputMessage(userinterface.translate("system_message", new String[]{bme.getMessage()}));
							}else if(bme.getType() == DataManager.MESSAGE_LOGIN){
								userinterface.outputMessage(userinterface.translate("login_message", new String[]{bme.getMessage()}));
							}else if(bme.getType() == DataManager.MESSAGE_NOTE){
								userinterface.outputMessage(userinterface.translate("note_message", new String[]{bme.getMessage()}));
							}else if(bme.getType() == DataManager.MESSAGE_CHAT){
								cbs[0].setMessage(currenttime, bme.getMessage());
								userinterface.outputMessage(userinterface.translate("say", new String[]{cbs[0].getName(), bme.getMessage()}));
							}
						}else if(cse.getBodyEvent() instanceof BodyStageMessageEvent){
							BodyStageMessageEvent bme = (BodyStageMessageEvent)cse.getBodyEvent();
							bstage.setStageMessage(bme.getType(), bme.getMessage());
						}else if(cse.getBodyEvent() instanceof BodyScoreEvent){
							BodyScoreEvent bse = (BodyScoreEvent)cse.getBodyEvent();
							// Scores arrive in the same order as the event's body IDs.
							for(int i=0;i<bse.getScores().length;i++){
								cbs[i].setScore(bse.getScores()[i]);
							}
						} else if(cse.getBodyEvent() instanceof BodyActionEvent) {
						}else if(cse.getBodyEvent() instanceof BodySoundEvent){
							BodySoundEvent bse = (BodySoundEvent)cse.getBodyEvent();
							baudio.play(bse.getSound(),0);
						} else if(cse.getBodyEvent() instanceof GameSetEvent ){
							GameSetEvent gse = (GameSetEvent) cse.getBodyEvent();
							timelimit = gse.getTimeLimit();
							// stop if timeLimit = 0
							if(timelimit==0){
								Body[] bodys = bstage.getBodys();
								BVector2f velocity = new BVector2f(0, 0);
								for(int i=0;i<bodys.length;i++){
									bodys[i].setVelocity(velocity);
								}
								// stop updating the own body
								stopFlag = true;
							}
						} else if(cse.getBodyEvent() instanceof DisconnectEvent){
								// After a disconnect every body is stopped and the own body is no
								// longer updated or reported.
								Body[] bodys = bstage.getBodys();
								BVector2f velocity = new BVector2f(0, 0);
								for(int i=0;i<bodys.length;i++){
									bodys[i].setVelocity(velocity);
								}
								// disconnected
								stopFlag = true;
						}else{
							System.out.println("unknown event:"+cse);
						}
					}
				}

				// The camera keeps the own body centered but stops at the stage edges; with a 640
				// px view and a 2000 px stage, x 100 gives offset 0, x 1000 gives 680 and x 1900
				// gives 1360.
				int mx = (int)((myBody.getPosition().x)*DataManager.CHARACTERSIZE);
				int my = (int)((myBody.getPosition().y)*DataManager.CHARACTERSIZE);
				int smx = size.width / 2;
				int smy = size.height / 2;
				int mmx = (int)(bstage.getSize().x*DataManager.CHARACTERSIZE) - smx;
				int mmy = (int)(bstage.getSize().y*DataManager.CHARACTERSIZE) - smy;

				if(smx<mx){
					if(mx<mmx){
						offset.width = mx-smx;
					}else{
						offset.width = mmx-smx;
					}
				}else{
					offset.width = 0;
				}
				if(smy<my){
					if(my<mmy){
						offset.height = my-smy;
					}else{
						offset.height = mmy-smy;
					}
				}else{
					offset.height = 0;
				}
				bstage.drawBStage(bg, currenttime, size , offset , myBody , myBodyGhost);
				// While the own body is in state 128 the marker switches frames every ANIMINTERVAL
				// milliseconds, centered on the body.
				if ((myBody!=null) && myBody.isState(128)) {
					int frame = (int) ((currenttime / DataManager.ANIMINTERVAL)
							% img_marker.length);
					int x = - offset.width
							+ (int) (myBody.getPosition().x * DataManager.CHARACTERSIZE)
							- img_marker[frame].getWidth() / 2;
					int y = - offset.height
							+ (int) (myBody.getPosition().y * DataManager.CHARACTERSIZE)
							- img_marker[frame].getHeight() / 2;
					bg.drawImage(img_marker[frame], x, y, null);
				}
				if (showGhost && myBodyGhost != null) {
					int x = - offset.width
					+ (int) (myBodyGhost.getPosition().x * DataManager.CHARACTERSIZE)
					- img_ghost.getWidth() / 2;
					int y = - offset.height
					+ (int) (myBodyGhost.getPosition().y * DataManager.CHARACTERSIZE)
					- img_ghost.getHeight() / 2;
					// Resetting the ghost's state change time on each frame before drawing it.
					myBodyGhost.setLastStateChange(currenttime);
					myBodyGhost.drawCharacter(bg, offset, currenttime);
				}

				// The score board is drawn when F3 turned it on, after the game or connection
				// stopped, or while the own body is in state 2.
				if(showScore || stopFlag || ((myBody!=null)&&(myBody.isState(2)))){
					bstage.drawScore(bg	,currenttime,size, myBody);
				}
				if(showStatus){
					bg.setFont(scoreFont);
					int px = (DataManager.DEFAULT_WIDTH-2)*DataManager.CHARACTERSIZE;
					int py = scoreFont.getSize();
					// The timer is green above 60 seconds, yellow above 10, red below; negatives
					// show as 0:00, and 65000 ms shows as 1:05.
					int sec = (int)(timelimit/1000);
					if(sec > 60){
						bg.setColor(Color.GREEN);
					}else if(sec > 10){
						bg.setColor(Color.YELLOW);
					}else{
						bg.setColor(Color.RED);
					}
					if(sec<0) sec = 0;
					int min = sec/60;
					sec = sec%60;
					if(sec < 10){
						bg.drawString(min+":0"+sec, px, py);
					}else{
						bg.drawString(min+":"+sec, px, py);
					}
				}
				if(showStatus && (myBody!=null)){
					bstage.drawStatus(bg,currenttime ,size, myBody);
				}
				if(showRadar){
					bstage.drawRadar(bg,currenttime ,size, myBody);
				}

				fpsCount++;
				// fps is the number of frames drawn since the last sample, about one second; the
				// byte counters are read and reset at the same time.
				if(nextRateUpdate<currenttime){
					sendRate = networkThread.getSend();
					networkThread.resetSend();
					receivedRate = networkThread.getReceive();
					networkThread.resetReceive();
					nextRateUpdate = currenttime+1000;
					fps = fpsCount;
					fpsCount = 0;
				}
				if(showRate){
					bg.setColor(Color.WHITE);
					bg.setFont(nameFont);
					bg.drawString("FPS:"+fps, DataManager.CHARACTERSIZE, DataManager.CHARACTERSIZE-nameFont.getSize());
					bg.drawString("send:"+sendRate, DataManager.CHARACTERSIZE, DataManager.CHARACTERSIZE);
					bg.drawString("receive:"+receivedRate, DataManager.CHARACTERSIZE, DataManager.CHARACTERSIZE+nameFont.getSize());
				}
				
				Graphics g = getGraphics();
				if(g != null){
					// The buffer is scaled to fit the panel with its aspect ratio kept; a 4:3
					// buffer in an 800x800 panel is drawn 600 high, starting at y 100.
					float org = ((float)size.width/size.height);
					if((getHeight()>0) && (getWidth()>0)){
						float dist = ((float)getWidth()/getHeight());
						if(org >= dist){
							int height = (int)(getWidth()/org);
							int off = (getHeight()-height)/2;
							g.drawImage(buf,0 ,off ,getWidth() , off+height ,0 ,0 ,size.width ,size.height , BStagePanel.this);
						}else{
							int width = (int)(getHeight()*org);
							int off = (getWidth()-width)/2;
							g.drawImage(buf,off ,0 ,off+width ,getHeight() ,0 ,0 ,size.width ,size.height , BStagePanel.this);
						}
					}
					g.dispose();
				}
				try {
					// Sleeping at least MINIMAMWAIT each frame caps the frame rate and leaves time
					// for the other threads.
					Thread.sleep(MINIMAMWAIT);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			dataFlusher.dispose();
			bBGM.stop();
		}
		
		public void doAction(int i){
			// Indices outside the actions array are ignored.
			if((0<=i)&&(i<actions.length))actions[i] = true;
		}

		public void putStageEvent(ClientStageEvent se){
			synchronized(stageEvents){
				stageEvents.add(se);
			}
		}

		public boolean isShowGhost() {
			return showGhost;
		}

		public void setShowGhost(boolean showGhost) {
			this.showGhost = showGhost;
		}

		public long getShowMarker() {
			return showMarker;
		}

		public void setShowMarker(long showMarker) {
			this.showMarker = showMarker;
		}

		public boolean isShowRate() {
			return showRate;
		}

		public void setShowRate(boolean showRate) {
			this.showRate = showRate;
		}

		public boolean isShowScore() {
			return showScore;
		}

		public void setShowScore(boolean showScore) {
			this.showScore = showScore;
		}

		public boolean isShowStatus() {
			return showStatus;
		}

		public void setShowStatus(boolean showStatus) {
			this.showStatus = showStatus;
		}
		
		public void setDrawOption(boolean value, int type){
			// Draw options can be changed only once a stage has arrived; before that the key press
			// does nothing.
			if(bstage==null){
				return;
			}
			bstage.setDrawOption(value, type);
		}

		public boolean checkDrawOption(int type){
			if(bstage==null){
				return false;
			}
			return bstage.isDrawOption(type);
		}
		
		/**
		 * Synchronized with the send in run, so the message is handed over whole.
		 */
		public synchronized void setMessage(String message){
			this.message = message;
		}

		public boolean isShowRadar() {
			return showRadar;
		}

		public void setShowRadar(boolean showRadar) {
			this.showRadar = showRadar;
		}
		
		
	}
}
