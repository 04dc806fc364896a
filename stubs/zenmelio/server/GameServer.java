/*
 * STAND-IN, not the real product: Zenmelio's game server is not part of this code.
 * This plain stand-in hosts one stage on the project's own EventHandler and EventThread,
 * so that the client can connect and the stages' own rules run.
 */
package zenmelio.server;

import zenmelio.common.BStage;
import zenmelio.common.BStageState;
import zenmelio.common.Body;
import zenmelio.common.BodyState;
import zenmelio.common.DataManager;
import zenmelio.common.EventHandler;
import zenmelio.common.EventThread;
import zenmelio.common.event.BodyAddEvent;
import zenmelio.common.event.BodyCommandEvent;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.event.BodyMessageEvent;
import zenmelio.common.event.BodyPushEvent;
import zenmelio.common.event.GameSetEvent;
import zenmelio.common.event.StageEvent;
import zenmelio.common.util.CompressedInputStream;
import zenmelio.common.util.CompressedOutputStream;
import zenmelio.common.util.DataFlusher;
import zenmelio.common.util.PacketManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.ArrayList;

/**
 * Usage: GameServer [-stage class] [-map file] [-port n] [-time ms] [-max n]
 */
public class GameServer extends Thread {
	public static final String DEFAULT_STAGE = "zenmelio.game.deathmatch.BStageDeathMatch";
	public static final String DEFAULT_MAP = "stage1.txt";

	private String stageClass;
	private URL map;
	private long timeLimit;
	private int maxClients;
	private ServerSocket serverSocket;
	private String loginMessage;
	private String noteMessage = "";

	private BStage bstage;
	private EventThread eventThread;
	private long gameEnd;
	/** the players of the current game */
	private ArrayList players = new ArrayList();
	private PacketManager packetManager = new PacketManager();

	/**
	 * Listens on port (0 for a free one) of this machine; maxClients 0 takes the stage's.
	 */
	public GameServer(String stageClass, URL map, int port, long timeLimit, int maxClients) throws IOException {
		super("Game Server");
		this.stageClass = stageClass;
		this.map = map;
		this.timeLimit = timeLimit;
		this.maxClients = maxClients;
		loginMessage = "Zenmelio stand-in server: " + stageClass;
		newGame();
		serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
	}

	public int getPort() {
		return serverSocket.getLocalPort();
	}

	public synchronized BStage getBStage() {
		return bstage;
	}

	/**
	 * Creates and loads a fresh stage and starts its EventThread.
	 */
	private synchronized void newGame() throws IOException {
		try {
			bstage = (BStage) Class.forName(stageClass).getDeclaredConstructor().newInstance();
		} catch (Exception e) {
			throw new IOException("cannot create " + stageClass, e);
		}
		bstage.loadBStageFile(map);
		if (maxClients <= 0) {
			maxClients = bstage.getMaxClients();
		}
		final ArrayList gamePlayers = new ArrayList();
		players = gamePlayers;
		eventThread = new EventThread(bstage) {
			protected void eventPerformed(StageEvent se) {
				sendToPlayers(gamePlayers, se);
			}
		};
		bstage.setEventHandler(new EventHandler(eventThread));
		gameEnd = System.currentTimeMillis() + timeLimit;
		eventThread.start();
	}

	/**
	 * Sends a performed event to the players; commands and pushes only the server reads.
	 */
	private void sendToPlayers(ArrayList list, StageEvent se) {
		BodyEvent be = se.getBodyEvent();
		if (be instanceof BodyCommandEvent || be instanceof BodyPushEvent) {
			return;
		}
		if (be instanceof BodyMessageEvent && ((BodyMessageEvent) be).getType() == DataManager.MESSAGE_NOTE) {
			noteMessage = ((BodyMessageEvent) be).getMessage();
		}
		byte[] packet;
		synchronized (packetManager) {
			packet = packetManager.makePacket(se);
		}
		for (int i = 0; i < list.size(); i++) {
			((Player) list.get(i)).flusher.sendPacket(packet);
		}
	}

	/**
	 * Ends the game: GameSetEvent(0) to every player, the connections closed, the next game started.
	 */
	public void gameSet() throws IOException {
		ArrayList ended;
		synchronized (this) {
			synchronized (bstage) {
				ended = players;
				sendToPlayers(ended, new StageEvent(eventThread.getCurrentTime(), new Body[0], new GameSetEvent(0)));
				eventThread.stopEventThread();
			}
			newGame();
		}
		for (int i = 0; i < ended.size(); i++) {
			((Player) ended.get(i)).close();
		}
	}

	public void run() {
		Thread timer = new Thread("Game Timer") {
			public void run() {
				try {
					for (;;) {
						long wait = gameEnd - System.currentTimeMillis();
						if (wait > 0) {
							Thread.sleep(wait);
						} else {
							gameSet();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		timer.setDaemon(true);
		timer.start();
		while (!serverSocket.isClosed()) {
			try {
				new Player(serverSocket.accept()).start();
			} catch (IOException e) {
			}
		}
	}

	public void close() throws IOException {
		serverSocket.close();
		synchronized (this) {
			eventThread.stopEventThread();
			for (int i = 0; i < players.size(); i++) {
				((Player) players.get(i)).close();
			}
		}
	}

	/**
	 * One connection: a state request, or a player's session.
	 */
	class Player extends Thread {
		private Socket socket;
		private DataInputStream in;
		private DataOutputStream out;
		private DataFlusher flusher;
		private Body body;

		Player(Socket socket) throws IOException {
			super("Player");
			this.socket = socket;
			in = new DataInputStream(new CompressedInputStream(socket.getInputStream(), 32768));
			out = new DataOutputStream(new CompressedOutputStream(socket.getOutputStream(), 32768));
		}

		public void run() {
			BStage stage = null;
			EventThread thread = null;
			try {
				out.writeUTF(DataManager.getProtocolVersion());
				out.flush();
				byte request = in.readByte();
				if (request == DataManager.REQUEST_BSTAGESTATE) {
					BStageState bss = getBStageState();
					synchronized (packetManager) {
						out.write(packetManager.makePacket(bss));
					}
					out.flush();
					// read until the client closes
					for (;;) {
						in.readByte();
					}
				}
				String name = in.readUTF();
				in.readBoolean();
				synchronized (GameServer.this) {
					if (players.size() >= maxClients) {
						out.writeInt(-1);
						out.flush();
						socket.close();
						return;
					}
					stage = bstage;
					thread = eventThread;
					login(name);
				}
				for (;;) {
					BodyEvent be = DataManager.inputBodyEvent(in, stage);
					thread.putStageEvent(new StageEvent(thread.getCurrentTime(), new Body[] { body }, be));
				}
			} catch (IOException e) {
				// the connection ended
			}
			if (body != null) {
				synchronized (GameServer.this) {
					synchronized (stage) {
						players.remove(this);
					}
				}
				stage.getEventHandler().delete(thread.getCurrentTime(), thread.getCurrentTime(), body);
			}
			close();
		}

		/**
		 * Adds the player's body at once and sends the stage to the player.
		 */
		private void login(String name) {
			synchronized (bstage) {
				long now = eventThread.getCurrentTime();
				body = bstage.createRemoteClientBody();
				body.setName(name);
				body.setID(bstage.getNextID());
				body.preAdd(bstage);
				bstage.eventClientPreAdd(now, body);
				eventThread.perform(new StageEvent(now, new Body[] { body }, new BodyAddEvent(body)));
				bstage.eventClientPostAdd(now, body);
				flusher = new DataFlusher("DataFlusher Thread", out);
				flusher.start();
				synchronized (packetManager) {
					flusher.sendPacket(packetManager.makePacket(body.getID()));
					flusher.sendPacket(packetManager.makePacket(bstage));
					flusher.sendPacket(packetManager.makePacket(bstage.getBodys()));
					flusher.sendPacket(packetManager.makePacket(new StageEvent(now, new Body[0], new GameSetEvent(gameEnd - System.currentTimeMillis()))));
					flusher.sendPacket(packetManager.makePacket(new StageEvent(now, new Body[0], new BodyMessageEvent(DataManager.MESSAGE_LOGIN, loginMessage))));
					flusher.sendPacket(packetManager.makePacket(new StageEvent(now, new Body[0], new BodyMessageEvent(DataManager.MESSAGE_NOTE, noteMessage))));
				}
				players.add(this);
			}
		}

		void close() {
			if (flusher != null) {
				flusher.dispose();
				flusher.waitForStop();
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	private synchronized BStageState getBStageState() {
		BStageState bss = new BStageState();
		bss.setMaxClients(maxClients);
		bss.setLoginMessage(loginMessage);
		bss.setNoteMessage(noteMessage);
		for (int i = 0; i < players.size(); i++) {
			Body b = ((Player) players.get(i)).body;
			bss.addBodyState(new BodyState(b.getName(), b.getScore(), ""));
		}
		return bss;
	}

	public static void main(String[] args) throws IOException {
		String stage = DEFAULT_STAGE;
		URL map = GameServer.class.getClassLoader().getResource(DEFAULT_MAP);
		int port = DataManager.DEFAULT_PORT;
		long time = DataManager.DEFAULT_TIMELIMIT;
		int max = 0;
		for (int i = 0; i + 1 < args.length; i += 2) {
			if (args[i].equals("-stage")) {
				stage = args[i + 1];
			} else if (args[i].equals("-map")) {
				map = new File(args[i + 1]).toURI().toURL();
			} else if (args[i].equals("-port")) {
				port = Integer.parseInt(args[i + 1]);
			} else if (args[i].equals("-time")) {
				time = Long.parseLong(args[i + 1]);
			} else if (args[i].equals("-max")) {
				max = Integer.parseInt(args[i + 1]);
			}
		}
		GameServer server = new GameServer(stage, map, port, time, max);
		System.out.println("Zenmelio stand-in server: " + stage + " on port " + server.getPort());
		server.start();
	}
}
