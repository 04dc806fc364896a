/*
 * Encodes game stages, bodies, polygons, vector arrays, events and stage status as a fixed binary
 * layout over Data streams, and decodes them again. Each input method reads fields in exactly the
 * order its matching outputData overload writes them. Decoding bodies and events needs a BStage:
 * inputBStage rebuilds the stage from its class name and size, and that stage then creates Body
 * instances from a type byte. Larger records reuse smaller codecs: a body embeds a polygon, a
 * polygon embeds vector arrays, and a StageEvent writes target IDs and then its body event.
 * getBStageState opens a compressed socket session and requests the stage status only when both
 * sides report the same protocol string.
 */
package zenmelio.common;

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
import zenmelio.common.event.StageEvent;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.CompressedInputStream;
import zenmelio.common.util.CompressedOutputStream;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

public class DataManager {
	public static final String DEFAULT_SERVER = "game-server.example";
	public static final int DEFAULT_PORT = 9200;
	public static final int DEFAULT_MAXCLIENTS = 16;
	public static final int MAX_MESSAGE_LENGTH = 100;
	public static final int DEFAULT_TIMEOUT = 600000;
	public static final int DEFAULT_TIMELIMIT = 15 * 60 * 1000;

	public static final long MAX_COLLISION_REPORT_INTERVAL = 1 * 60 * 1000;

	/**
	 * Unlike the constants around it, this and the other non-final statics are mutable at run
	 * time.
	 */
	public static int CHARACTERSIZE = 32;

	public static int DEFAULT_WIDTH = 15;

	public static int DEFAULT_HEIGHT = 13;

	/**
	 * Protocol bytes. The EVENT_ values are the leading tag of an encoded BodyEvent:
	 * outputData(BodyEvent) writes one and inputBodyEvent dispatches on it, so each value must
	 * stay distinct and agree on both ends.
	 */
	public static final byte IDPASS = 0x01;

	public static final byte USERID = 0x02;

	public static final byte EVENT_ADD = 0x03;

	public static final byte EVENT_DELETE = 0x04;

	public static final byte EVENT_MOVE = 0x05;

	public static final byte EVENT_PUTBOM = 0x06;

	public static final byte EVENT_STATE = 0x07;

	public static final byte EVENT_PUTFIRE = 0x08;

	public static final byte EVENT_SETPOTISION = 0x09;

	/**
	 * Despite the name, this tag is what BodyCommandEvent is written and read under.
	 */
	public static final byte EVENT_CHAT = 0x0a;

	public static final byte EVENT_SCORE = 0x0b;

	public static final byte EVENT_ACTION = 0x0c;

	public static final byte EVENT_OPTION = 0x0d;

	public static final byte EVENT_MESSAGE = 0x0e;

	public static final byte EVENT_SOUND = 0x0f;

	public static final byte EVENT_STAGEMESSAGE = 0x10;

	public static final byte EVENT_PUSH = 0x11;

	public static final byte EVENT_GAMESET = 0x12;

	public static final byte EVENT_HEALTH = 0x13;

	public static final byte MESSAGE_SYSTEM = 0x0;

	public static final byte MESSAGE_LOGIN = 0x1;

	public static final byte MESSAGE_NOTE = 0x2;

	public static final byte MESSAGE_CHAT = 0x3;

	public static final byte REQUEST_LOGIN = 0x0;

	/**
	 * Sent by getBStageState after the server's protocol string matches, asking for a BStageState
	 * in reply.
	 */
	public static final byte REQUEST_BSTAGESTATE = 0x1;

	public static final float RAG_DELAY = 0.5f;

	public static final float RAG_ATTENUATION = 0.25f;

	public static int ANIMINTERVAL = 200;

	public static long MESSAGESHOWTIME = 5000;

	/**
	 * getBStageState compares this string with equals against the first string the server sends.
	 */
	public static String getProtocolVersion() {
		return VersionBundle.getString("zenmelio.protocolVersion");
	}

	public static String getBuildNumber() {
		return VersionBundle.getString("build.number");
	}

	/**
	 * Layout is the UTF class name followed by width and height floats, which inputBStage reads
	 * back in that order.
	 */
	public static void outputData(DataOutputStream out, BStage bstage)
			throws IOException {
		out.writeUTF(bstage.getClass().getName());
		out.writeFloat(bstage.getSize().x);
		out.writeFloat(bstage.getSize().y);
	}

	/**
	 * Resolves the class by the name read from the stream and requires it to be a BStage subtype.
	 * It then instantiates it through its no-argument constructor and applies the size that
	 * follows. Every failure, including a NaN width or height, is turned into an IOException, so
	 * callers handle a single exception type.
	 */
	public static BStage inputBStage(DataInputStream in) throws IOException {
		Class bstageClass;
		try {
			bstageClass = Class.forName(in.readUTF());
		} catch (ClassNotFoundException e) {
			throw new IOException("unknown BStage class");
		}
		if (!BStage.class.isAssignableFrom(bstageClass)) {
			throw new IOException("invalid BStage class");
		}
		BStage bstage;
		try {
			bstage = (BStage) bstageClass.newInstance();
		} catch (IllegalAccessException e) {
			throw new IOException("Could not create BStage");
		} catch (InstantiationException e) {
			throw new IOException("Could not create BStage");
		}
		float w = in.readFloat();
		float h = in.readFloat();
		if (Float.isNaN(w) || Float.isNaN(h)) {
			throw new IOException("Could not create BStage");
		}
		bstage.setSize(new BVector2f(w, h));
		return bstage;
	}

	/**
	 * Layout is an int count followed by each body in outputData(Body) form.
	 */
	public static void outputData(DataOutputStream out, Body[] bs)
			throws IOException {
		out.writeInt(bs.length);
		for (int i = 0; i < bs.length; i++) {
			DataManager.outputData(out, bs[i]);
		}
	}

	/**
	 * The count read first sizes the array, and each element is decoded against the same stage.
	 */
	public static Body[] inputBodys(DataInputStream in, BStage bstage)
			throws IOException {
		int l = in.readInt();
		Body[] bs = new Body[l];
		for (int i = 0; i < l; i++) {
			bs[i] = DataManager.inputBody(in, bstage);
		}
		return bs;
	}

	/**
	 * Layout is the type byte, name (only if hasName), ID, state and health ints, an option count
	 * in one byte, the option ints, then position, velocity and direction floats, score (only if
	 * hasScore), and polygon (only if hasVariableBPolygon). For example, a named body with name
	 * "ab", two options and no score or polygon takes 1+4+12+1+8+24 = 50 bytes.
	 */
	public static void outputData(DataOutputStream out, Body body)
			throws IOException {
		out.writeByte(body.getType());// 1byte
		if (body.hasName()) {
			out.writeUTF(body.getName());
		}
		out.writeInt(body.getID());// 4byte
		out.writeInt(body.getState());// 4byte
		out.writeInt(body.getHealth());// 4byte
		int[] bs = body.getOptions();
		out.writeByte(bs.length);
		for (int i = 0; i < bs.length; i++) {
			out.writeInt(bs[i]);
		}
		out.writeFloat(body.getPosition().x);
		out.writeFloat(body.getPosition().y);
		out.writeFloat(body.getVelocity().x);
		out.writeFloat(body.getVelocity().y);
		out.writeFloat(body.getDirection().x);
		out.writeFloat(body.getDirection().y);
		if (body.hasScore()) {
			out.writeInt(body.getScore());
		}
		if (body.hasVariableBPolygon()) {
			DataManager.outputData(out, body.getPolygon());
		}
	}

	/**
	 * The body is created from the type byte before anything else is read, so its has* methods
	 * give the same answers the writer saw and the optional fields line up. Position, velocity and
	 * direction are updated in place through set on the vectors the body returns.
	 */
	public static Body inputBody(DataInputStream in, BStage bstage)
			throws IOException {
		Body body = bstage.createBodyInstance(in.readByte());
		if (body.hasName()) {
			body.setName(in.readUTF());
		}
		body.setID(in.readInt());
		body.setState(in.readInt());
		body.setHealth(in.readInt());
		int[] bs = new int[in.readByte()];
		for (int i = 0; i < bs.length; i++) {
			bs[i] = in.readInt();
		}
		body.setOptions(bs);
		float x = in.readFloat();
		float y = in.readFloat();
		// Each pair is checked for NaN before it is applied, so a body is never returned with a
		// NaN coordinate.
		if (Float.isNaN(x) || Float.isNaN(y)) {
			throw new IOException("Broken data");
		}
		body.getPosition().set(x, y);
		x = in.readFloat();
		y = in.readFloat();
		if (Float.isNaN(x) || Float.isNaN(y)) {
			throw new IOException("Broken data");
		}
		body.getVelocity().set(x, y);
		x = in.readFloat();
		y = in.readFloat();
		if (Float.isNaN(x) || Float.isNaN(y)) {
			throw new IOException("Broken data");
		}
		body.getDirection().set(x, y);
		if (body.hasScore()) {
			body.setScore(in.readInt());
		}
		if (body.hasVariableBPolygon()) {
			body.setPolygon(DataManager.inputBPolygon(in));
		}
		return body;
	}

	/**
	 * Writes the type byte, then a payload chosen by type. NONE has no payload. SQUARE and
	 * DIAGONAL_SQUARE write one width float. RECTANGLES writes a size array and an offset array.
	 * CROSS writes the width and four lengths. RAW writes an int count followed by that many
	 * vertex arrays. For an unknown type, the tag byte has already been written when the
	 * IOException is thrown.
	 */
	public static void outputData(DataOutputStream out, BPolygon bp)
			throws IOException {
		out.writeByte(bp.getType());
		if (bp.getType() == BPolygon.NONE) {
			// this type carries no further data
		} else if (bp.getType() == BPolygon.SQUARE
				|| bp.getType() == BPolygon.DIAGONAL_SQUARE) {
			out.writeFloat(bp.getWidth());
		} else if (bp.getType() == BPolygon.RECTANGLES) {
			DataManager.outputData(out, bp.getSize());
			DataManager.outputData(out, bp.getOffset());
		} else if (bp.getType() == BPolygon.CROSS) {
			out.writeFloat(bp.getWidth());
			out.writeFloat(bp.getLength()[0]);
			out.writeFloat(bp.getLength()[1]);
			out.writeFloat(bp.getLength()[2]);
			out.writeFloat(bp.getLength()[3]);
		} else if (bp.getType() == BPolygon.RAW) {
			BVector2f[][] vs = bp.getVertices();
			out.writeInt(vs.length);
			for (int i = 0; i < vs.length; i++) {
				DataManager.outputData(out, vs[i]);
			}
		} else {
			throw new IOException("invalid BPolygon type");
		}
	}

	/**
	 * Mirrors the writer branch by branch and builds the matching BPolygon constructor form. Any
	 * tag outside the known types fails as broken data.
	 */
	public static BPolygon inputBPolygon(DataInputStream in) throws IOException {
		byte type = in.readByte();
		BPolygon bp;
		if (type == BPolygon.NONE) {
			bp = new BPolygon();
		} else if (type == BPolygon.SQUARE || type == BPolygon.DIAGONAL_SQUARE) {
			float d = in.readFloat();
			if (Float.isNaN(d)) {
				throw new IOException("broken data");
			}
			bp = new BPolygon(type, d);
		} else if (type == BPolygon.RECTANGLES) {
			BVector2f[] sizes = DataManager.inputBVector2ds(in);
			BVector2f[] offsets = DataManager.inputBVector2ds(in);
			// Sizes and offsets are paired by index, so arrays of different lengths are rejected.
			if (sizes.length != offsets.length) {
				throw new IOException("broken data");
			}
			bp = new BPolygon(type, sizes, offsets);
		} else if (type == BPolygon.CROSS) {
			float d1 = in.readFloat();
			float[] d2 = new float[4];
			d2[0] = in.readFloat();
			d2[1] = in.readFloat();
			d2[2] = in.readFloat();
			d2[3] = in.readFloat();
			bp = new BPolygon(type, d1, d2);
		} else if (type == BPolygon.RAW) {
			int l = in.readInt();
			BVector2f[][] vs = new BVector2f[l][];
			for (int i = 0; i < vs.length; i++) {
				vs[i] = DataManager.inputBVector2ds(in);
			}
			bp = new BPolygon(vs);
		} else {
			throw new IOException("broken data");
		}
		return bp;
	}

	/**
	 * Layout is an int length followed by x,y float pairs, so three vectors take 4 + 3*8 = 28
	 * bytes.
	 */
	public static void outputData(DataOutputStream out, BVector2f[] vs)
			throws IOException {
		out.writeInt(vs.length);// 4byte
		for (int i = 0; i < vs.length; i++) {
			out.writeFloat(vs[i].x);// 4byte(s) * vs.length
			out.writeFloat(vs[i].y);// 4byte(s) * vs.length
		}
	}

	/**
	 * Each element is a fresh BVector2f, and a NaN component aborts the whole read.
	 */
	public static BVector2f[] inputBVector2ds(DataInputStream in)
			throws IOException {
		BVector2f[] vs = new BVector2f[in.readInt()];
		for (int i = 0; i < vs.length; i++) {
			vs[i] = new BVector2f();
			vs[i].x = in.readFloat();
			vs[i].y = in.readFloat();
			if (Float.isNaN(vs[i].x) || Float.isNaN(vs[i].y)) {
				throw new IOException("Broken data");
			}
		}
		return vs;
	}

	/**
	 * Targets are sent by ID only, as an int count followed by one int per target, and then the
	 * tagged body event.
	 */
	public static void outputData(DataOutputStream out, StageEvent se)
			throws IOException {
		out.writeInt(se.getTargets().length); // 4[byte]
		for (int i = 0; i < se.getTargets().length; i++) {
			out.writeInt(se.getTargets()[i].getID()); // 4[byte] * se.getTargets().length
		}
		DataManager.outputData(out, se.getBodyEvent());
	}

	/**
	 * Checks run in a fixed instanceof order and the first match wins, so an event that is an
	 * instance of an earlier-checked type gets that type's encoding. Each branch writes its tag
	 * and then a payload that inputBodyEvent must read field for field. An unrecognised event
	 * fails with its toString as the message.
	 */
	public static void outputData(DataOutputStream out, BodyEvent be)
			throws IOException {
		if (be instanceof BodyAddEvent) {
			out.writeByte(EVENT_ADD); // 1[byte]
			DataManager.outputData(out, ((BodyAddEvent) be).getBody());
		} else if (be instanceof BodyDeleteEvent) {
			// A delete carries only the tag and no payload.
			out.writeByte(EVENT_DELETE); // 1[byte]
		} else if (be instanceof BodyStateEvent) {
			BodyStateEvent bse = (BodyStateEvent) be;
			out.writeByte(EVENT_STATE); // 1[byte]
			out.writeByte(bse.getType()); // 1[byte]
			out.writeInt(bse.getState()); // 4[byte]
		} else if (be instanceof BodyOptionEvent) {
			// Here the type is a 4-byte int and the value a single byte, the reverse of the state
			// and health events; the reader uses the same widths.
			BodyOptionEvent boe = (BodyOptionEvent) be;
			out.writeByte(EVENT_OPTION); // 1[byte]
			out.writeInt(boe.getType()); // 4[byte]
			out.writeByte(boe.getValue()); // 1[byte]
		} else if (be instanceof BodyActionEvent) {
			BodyActionEvent bae = (BodyActionEvent) be;
			out.writeByte(EVENT_ACTION); // 1[byte]
			out.writeFloat(bae.getPosition().x); // 4[byte]
			out.writeFloat(bae.getPosition().y); // 4[byte]
			out.writeInt(bae.getAction()); // 4[byte]
		} else if (be instanceof BodyMoveEvent) {
			BodyMoveEvent bme = (BodyMoveEvent) be;
			out.writeByte(EVENT_MOVE); // 1[byte]
			out.writeFloat(bme.getPosition().x); // 4[byte]
			out.writeFloat(bme.getPosition().y); // 4[byte]
			out.writeFloat(bme.getVelocity().x); // 4[byte]
			out.writeFloat(bme.getVelocity().y); // 4[byte]
			out.writeFloat(bme.getDirection().x); // 4[byte]
			out.writeFloat(bme.getDirection().y); // 4[byte]
		} else if (be instanceof BodySetPotisionEvent) {
			BodySetPotisionEvent bse = (BodySetPotisionEvent) be;
			out.writeByte(EVENT_SETPOTISION); // 1[byte]
			out.writeFloat(bse.getPosition().x); // 4[byte]
			out.writeFloat(bse.getPosition().y); // 4[byte]
		} else if (be instanceof BodyCommandEvent) {
			BodyCommandEvent bce = (BodyCommandEvent) be;
			out.writeByte(EVENT_CHAT); // 1[byte]
			out.writeUTF(bce.getCommand()); // x[byte]
		} else if (be instanceof BodyMessageEvent) {
			BodyMessageEvent bme = (BodyMessageEvent) be;
			out.writeByte(EVENT_MESSAGE); // 1[byte]
			out.writeByte(bme.getType()); // 1[byte]
			out.writeUTF(bme.getMessage()); // x[byte]
		} else if (be instanceof BodyStageMessageEvent) {
			BodyStageMessageEvent bme = (BodyStageMessageEvent) be;
			out.writeByte(EVENT_STAGEMESSAGE); // 1[byte]
			out.writeByte(bme.getType()); // 1[byte]
			out.writeUTF(bme.getMessage()); // x[byte]
		} else if (be instanceof BodySoundEvent) {
			BodySoundEvent bse = (BodySoundEvent) be;
			out.writeByte(EVENT_SOUND); // 1[byte]
			out.writeByte(bse.getSound()); // 1[byte]
		} else if (be instanceof BodyScoreEvent) {
			BodyScoreEvent bse = (BodyScoreEvent) be;
			out.writeByte(EVENT_SCORE); // 1[byte]
			out.writeInt(bse.getScores().length); // 4[byte]
			for (int i = 0; i < bse.getScores().length; i++) {
				out.writeInt(bse.getScores()[i]); // 4[byte] * bse.getScores().length
			}
		} else if (be instanceof BodyPushEvent) {
			BodyPushEvent bpe = (BodyPushEvent) be;
			out.writeByte(EVENT_PUSH); // 1[byte]
			out.writeInt(bpe.getTargetID()); // 4[byte]
		} else if (be instanceof GameSetEvent) {
			GameSetEvent gse = (GameSetEvent) be;
			out.writeByte(EVENT_GAMESET); // 1[byte]
			out.writeLong(gse.getTimeLimit()); // 8[byte]
		} else if (be instanceof BodyHealthEvent) {
			BodyHealthEvent bhe = (BodyHealthEvent) be;
			out.writeByte(EVENT_HEALTH); // 1[byte]
			out.writeByte(bhe.getType()); // 1[byte]
			out.writeInt(bhe.gethealth()); // 4[byte]
		} else {
			throw new IOException(be.toString());
		}
	}

	/**
	 * Reads the tag byte and builds the matching event from exactly the bytes the writer produced
	 * for it. EVENT_ADD is the only branch that uses bstage, to create the embedded body. An
	 * unknown tag fails with its numeric value in the message.
	 */
	public static BodyEvent inputBodyEvent(DataInputStream in, BStage bstage)
			throws IOException {
		byte b = in.readByte();
		if (b == EVENT_ADD) {
			Body body = DataManager.inputBody(in, bstage);
			BodyAddEvent bae = new BodyAddEvent(body);
			return bae;
		} else if (b == EVENT_DELETE) {
			BodyDeleteEvent bde = new BodyDeleteEvent();
			return bde;
		} else if (b == EVENT_MOVE) {
			float x = in.readFloat();
			float y = in.readFloat();
			float vx = in.readFloat();
			float vy = in.readFloat();
			float dx = in.readFloat();
			float dy = in.readFloat();
			if (Float.isNaN(x) || Float.isNaN(y) || Float.isNaN(vx)
					|| Float.isNaN(vy) || Float.isNaN(dx) || Float.isNaN(dy)) {
				throw new IOException("Broken data");
			}
			BodyMoveEvent bme = new BodyMoveEvent(new BVector2f(x, y),
					new BVector2f(vx, vy), new BVector2f(dx, dy));
			return bme;
		} else if (b == EVENT_ACTION) {
			float x = in.readFloat();
			float y = in.readFloat();
			// The position is checked for NaN before the action int is read, so a bad position
			// stops decoding at this point.
			if (Float.isNaN(x) || Float.isNaN(y)) {
				throw new IOException("Broken data");
			}
			int action = in.readInt();
			BodyActionEvent bae = new BodyActionEvent(x, y, action);
			return bae;
		} else if (b == EVENT_STATE) {
			byte t = in.readByte();
			int s = in.readInt();
			BodyStateEvent bse = new BodyStateEvent(t, s);
			return bse;
		} else if (b == EVENT_OPTION) {
			int t = in.readInt();
			byte o = in.readByte();
			BodyOptionEvent boe = new BodyOptionEvent(t, o);
			return boe;
		} else if (b == EVENT_SETPOTISION) {
			float x = in.readFloat();
			float y = in.readFloat();
			if (Float.isNaN(x) || Float.isNaN(y)) {
				throw new IOException("Broken data");
			}
			BodySetPotisionEvent bse = new BodySetPotisionEvent(new BVector2f(
					x, y));
			return bse;
		} else if (b == EVENT_CHAT) {
			String message = in.readUTF();
			BodyCommandEvent bce = new BodyCommandEvent(message);
			return bce;
		} else if (b == EVENT_MESSAGE) {
			byte type = in.readByte();
			String message = in.readUTF();
			BodyMessageEvent bme = new BodyMessageEvent(type, message);
			return bme;
		} else if (b == EVENT_STAGEMESSAGE) {
			byte type = in.readByte();
			String message = in.readUTF();
			BodyStageMessageEvent bme = new BodyStageMessageEvent(type, message);
			return bme;
		} else if (b == EVENT_SOUND) {
			byte type = in.readByte();
			BodySoundEvent bse = new BodySoundEvent(type);
			return bse;
		} else if (b == EVENT_SCORE) {
			int[] scores = new int[in.readInt()];
			for (int i = 0; i < scores.length; i++) {
				scores[i] = in.readInt();
			}
			BodyScoreEvent bse = new BodyScoreEvent(scores);
			return bse;
		} else if (b == EVENT_PUSH) {
			int targetID = in.readInt();
			BodyPushEvent bpe = new BodyPushEvent(targetID);
			return bpe;
		} else if (b == EVENT_GAMESET) {
			long timeLimit = in.readLong();
			GameSetEvent gse = new GameSetEvent(timeLimit);
			return gse;
		} else if (b == EVENT_HEALTH) {
			byte type = in.readByte();
			int health = in.readInt();
			return new BodyHealthEvent(type, health);
		} else {
			throw new IOException("unknown event:" + b);
		}
	}

	/**
	 * Layout is the UTF name, an int score, then the UTF misc text.
	 */
	public static void outputData(DataOutputStream out, BodyState bs)
			throws IOException {
		out.writeUTF(bs.getName());
		out.writeInt(bs.getScore());
		out.writeUTF(bs.getMisc());
	}

	public static BodyState inputBodyState(DataInputStream in)
			throws IOException {
		String name = in.readUTF();
		int score = in.readInt();
		String misc = in.readUTF();
		BodyState bs = new BodyState(name, score, misc);
		return bs;
	}

	/**
	 * The wire order is max clients, login message, note message, body state count, then each
	 * state. The array is fetched early but written last, and inputBStageState reads in this same
	 * order.
	 */
	public static void outputData(DataOutputStream out, BStageState bstageState)
			throws IOException {
		out.writeInt(bstageState.getMaxClients());
		BodyState[] bss = bstageState.getBodyStates();
		out.writeUTF(bstageState.getLoginMessage());
		out.writeUTF(bstageState.getNoteMessage());
		out.writeInt(bss.length);
		for (int i = 0; i < bss.length; i++) {
			DataManager.outputData(out, bss[i]);
		}
	}

	public static BStageState inputBStageState(DataInputStream in)
			throws IOException {
		// The body states are appended one by one through addBodyState rather than set as an
		// array.
		int m = in.readInt();
		BStageState bss = new BStageState();
		bss.setMaxClients(m);
		String lm = in.readUTF();
		String nm = in.readUTF();
		bss.setLoginMessage(lm);
		bss.setNoteMessage(nm);
		int l = in.readInt();
		for (int i = 0; i < l; i++) {
			bss.addBodyState(DataManager.inputBodyState(in));
		}
		return bss;
	}

	/**
	 * The same timeout bounds the connect and every later read. The server speaks first with its
	 * protocol string. Only on an exact match is the request byte sent and flushed, so it leaves
	 * the buffered output chain before the read blocks on the reply. On a mismatch, an empty
	 * BStageState is returned that still records the server's protocol, which lets callers tell
	 * why it is empty. The finally block closes the socket even when a read fails.
	 */
	public static BStageState getBStageState(String host, int port, int timeout)
			throws IOException {
		Socket socket = new Socket();
		try {
			socket.setSoTimeout(timeout);
			InetSocketAddress address = new InetSocketAddress(host, port);
			socket.connect(address, timeout);
			DataInputStream in = new DataInputStream(new CompressedInputStream(
					socket.getInputStream()));
			DataOutputStream out = new DataOutputStream(new CompressedOutputStream(
					socket.getOutputStream()));
			String protocol = in.readUTF();
			BStageState bss;
			if (DataManager.getProtocolVersion().equals(protocol)) {
				out.writeByte(REQUEST_BSTAGESTATE);
				out.flush();
				bss = DataManager.inputBStageState(in);
			} else {
				bss = new BStageState();
			}
			bss.setProtocol(protocol);
			in.close();
			out.close();
			return bss;
		} finally {
			socket.close();
		}
	}

	public DataManager() {
	}

}
