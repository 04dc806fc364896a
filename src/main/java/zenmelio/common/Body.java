/*
 * Holds one stage body's data: ID, type, name, score, health, a bit set of states, integer
 * options, position, velocity, direction, polygon and a message, and moves the body by its
 * velocity. Timestamps tie these together: update advances the position and lastUpdate, setState
 * stamps lastStateChange from lastUpdate, and drawCharacter picks its animation frame from the
 * time since lastStateChange. The has, check, push and event methods give fixed answers or do
 * nothing here, so a plain Body has no rules until a subclass overrides them.
 */
package zenmelio.common;

import zenmelio.client.BUserInterface;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.BAudio;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

/**
 * A thing on a BStage. Every body of the games extends this class;
 * a plain Body is a body without rules.
 */
public class Body {
	/**
	 * -1 means no ID yet; BodyAddEvent replaces it with bstage.getNextID() when the body is added.
	 */
	private int id = -1;
	private byte type = 0;
	private String name = "";
	private int score = 0;
	private int health = 100;
	private int state = 0;
	private long lastStateChange = 0;
	/**
	 * Empty until setOptions; getOption and setOption index the array directly, so an index past
	 * its length throws ArrayIndexOutOfBoundsException.
	 */
	private int[] options = new int[0];
	/**
	 * The three vectors belong to this body: the setters copy into them, while the getters return
	 * the live objects, so a change through a getter moves the body at once.
	 */
	private BVector2f position = new BVector2f();
	private BVector2f velocity = new BVector2f();
	private BVector2f direction = new BVector2f();
	private long lastUpdate = 0;
	private BPolygon polygon = new BPolygon();
	private BStage bstage;
	private String message = "";
	private long lastMessageChange = 0;
	private CharacterImage characterImage;

	public Body() {
	}

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean hasName() {
		return false;
	}

	public boolean hasScore() {
		return false;
	}

	public boolean hasVariableBPolygon() {
		return false;
	}

	public int getScore() {
		return score;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getHealth() {
		return health;
	}

	public void setHealth(int health) {
		this.health = health;
	}

	public int getState() {
		return state;
	}

	/**
	 * Sets the state bits; a change stamps the time of the last update as the last state change.
	 */
	public void setState(int state) {
		if (this.state != state) {
			this.state = state;
			// The stamp is the last update time, not the wall clock, and setting the same value
			// again keeps the old stamp, which keeps the walking animation in drawCharacter
			// running smoothly.
			lastStateChange = lastUpdate;
		}
	}

	public void enableState(int state) {
		// Sets bits without touching the others: state 5 with enableState(2) becomes 7, and
		// disableState(4) then gives 3.
		setState(this.state | state);
	}

	public void disableState(int state) {
		setState(this.state & ~state);
	}

	/**
	 * @return true when every bit of state is set.
	 */
	public boolean isState(int state) {
		// isState(0) is always true; with state 4, isState(6) is false because bit 2 is missing.
		return (this.state & state) == state;
	}

	public long getLastStateChange() {
		return lastStateChange;
	}

	public void setLastStateChange(long lastStateChange) {
		this.lastStateChange = lastStateChange;
	}

	public int[] getOptions() {
		return options;
	}

	public void setOptions(int[] options) {
		this.options = options;
	}

	public int getOption(int i) {
		return options[i];
	}

	public void setOption(int i, int value) {
		options[i] = value;
	}

	public BVector2f getPosition() {
		return position;
	}

	public void setPosition(BVector2f position) {
		this.position.set(position);
	}

	public BVector2f getVelocity() {
		return velocity;
	}

	public void setVelocity(BVector2f velocity) {
		this.velocity.set(velocity);
	}

	public BVector2f getDirection() {
		return direction;
	}

	public void setDirection(BVector2f direction) {
		this.direction.set(direction);
	}

	/**
	 * Moves the body by its velocity (cells per second) up to currenttime.
	 */
	public void update(long currenttime) {
		// The elapsed time goes into seconds: from lastUpdate 1000 to currenttime 1500 gives 0.5f.
		// Since lastUpdate starts at 0, setCurrentTime must come before the first update, or the
		// elapsed time is the whole currenttime.
		position.scaleAdd((currenttime - lastUpdate) / 1000f, velocity);
		lastUpdate = currenttime;
	}

	/**
	 * Sets the time of the last update without moving.
	 */
	public void setCurrentTime(long currenttime) {
		lastUpdate = currenttime;
	}

	public long getLastUpdate() {
		return lastUpdate;
	}

	public float getMaxSpeed() {
		return 0;
	}

	/**
	 * Copies the data of another body.
	 */
	public void set(Body body) {
		id = body.getID();
		type = body.getType();
		name = body.getName();
		score = body.getScore();
		health = body.getHealth();
		state = body.getState();
		lastStateChange = body.getLastStateChange();
		// The options array is cloned so the two bodies can change options apart, but the polygon
		// below is shared by reference; bstage, message and characterImage are not copied.
		options = body.getOptions().clone();
		position.set(body.getPosition());
		velocity.set(body.getVelocity());
		direction.set(body.getDirection());
		lastUpdate = body.getLastUpdate();
		polygon = body.getPolygon();
	}

	public BPolygon getPolygon() {
		return polygon;
	}

	public void setPolygon(BPolygon polygon) {
		this.polygon = polygon;
	}

	public BStage getBstage() {
		return bstage;
	}

	public void setBstage(BStage bstage) {
		this.bstage = bstage;
	}

	public void setMessage(long currenttime, String message) {
		this.message = message;
		lastMessageChange = currenttime;
	}

	public String getMessage() {
		return message;
	}

	public long getLastMessageChange() {
		return lastMessageChange;
	}

	public CharacterImage getCharacterImage() {
		return characterImage;
	}

	public void setCharacterImage(CharacterImage characterImage) {
		this.characterImage = characterImage;
	}

	/**
	 * Draws the image's cell for the direction, animated while moving.
	 */
	public void drawCharacter(Graphics g, Dimension offset, long currenttime) {
		if (characterImage == null) {
			return;
		}
		Image[] img = characterImage.getImages(characterImage.getDirectionRow(direction));
		int frame = 0;
		if (velocity.getLength() > 0) {
			// Frames count from the last state change; for example, with four frames, five
			// intervals after it show frame 1. A body with zero velocity always shows frame 0.
			frame = (int) ((currenttime - lastStateChange) / DataManager.ANIMINTERVAL) % img.length;
		}
		// Positions are in cells, scaled by CHARACTERSIZE to pixels; half the image size is
		// subtracted to centre it, and the offset scrolls the view.
		int x = -offset.width + (int) (position.x * DataManager.CHARACTERSIZE - characterImage.getWidth() / 2);
		int y = -offset.height + (int) (position.y * DataManager.CHARACTERSIZE - characterImage.getHeight() / 2);
		g.drawImage(img[frame], x, y, null);
	}

	/**
	 * @return true if this body stops at target.
	 */
	public boolean isCheckCollidWith(Body target) {
		// A plain body stops only at targets whose state has bit 4 set.
		return target.isState(4);
	}

	/**
	 * @return true if this body takes notice of overlapping target.
	 */
	public boolean isCheckIntersectWith(Body target) {
		return true;
	}

	/**
	 * @return true if a client reports pushing this body.
	 */
	public boolean doPushReport() {
		return true;
	}

	// hooks of the games

	public void actionForClient(BodyEvent bodyEvent, BAudio baudio, BUserInterface ui, long currenttime) {
	}

	/**
	 * The event hooks do nothing here; the stage and EventThread call them, and a game's subclass
	 * overrides those it needs.
	 */
	public void eventAction(EventHandler eventHandler, BStage bstage, BVector2f position, int action) {
	}

	public void eventCollisition(EventHandler eventHandler, BStage bstage, Body target) {
	}

	public void eventStateChange(EventHandler eventHandler, BStage bstage, byte type, int state) {
	}

	public void eventPush(EventHandler eventHandler, BStage bstage, Body target) {
	}

	public void eventCommand(EventHandler eventHandler, BStage bstage, String command) {
	}

	public void eventAdd(EventHandler eventHandler, BStage bstage) {
	}

	public void eventRemove(EventHandler eventHandler, BStage bstage) {
	}

	public void preAdd(BStage bstage) {
	}
}
