package zenmelio.common;

import zenmelio.common.math.BMath;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.AudioBundle;
import zenmelio.common.util.BGMBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

/**
 * The play field of Zenmelio arena.
 * BStage class is the super class of play field. All BStage class inherit this.
 *
 */
public abstract class BStage {
  /**
   * This object contains all Body objects which exist on this BStage object.
   */
  protected HashMap bodys;
  /**
   * Holds only the bodies whose hasScore() was true when they were added, for getBodysHasScore.
   */
  private HashSet scoreBodys;
  private EventHandler eventHandler;
  private int nextID;
  private BVector2f[] spawnPoint;
  private int drawOption;

  private HashMap stageMessages;
  private BVector2f size;
  private int maxClients;
  private BVector2f[] freePoint;

  /**
   * Loads the BStage information from a zenmelio file.
   * In this method, the subclass of BStage must load play field,graphics resource,etc.
   * @param bsurl URL of the zenmelio file.
   * @throws java.io.IOException When I/O error occurs.
   */
  public abstract void loadBStageFile(URL bsurl) throws IOException;

  /**
   * Creates an instance of Body of the given type.
   * @see #getRemoteClientBodyType
   */
  public abstract Body createBodyInstance(byte type);

  /**
   * Creates an instance of Body used for a remote client.
   * @see #getRemoteClientBodyType
   */
  public abstract Body createRemoteClientBody();

  /**
   * Gets the BodyType of player character.
   * @see #createRemoteClientBody
   */
  public abstract byte getRemoteClientBodyType();

  /**
   * Creates an instance of CharacterImageBundle which contains all images classes this play field uses.
   * @see zenmelio.common.CharacterImageBundle
   */
  public abstract CharacterImageBundle createCharacterImageBundle();

  /**
   * Creates an instance of AudioBundle which contains all audio classes the BStage class--this class--loads.
   */
  public abstract AudioBundle createAudioBundle();

  /**
   * Creates an instance of BGMBundle which contains all BGM classes the BStage class--this class--loads.
   */
  public abstract BGMBundle createBGMBundle();

  /**
   * Hook for the player's action locking time. The default returns 0.
   * @param myBody The body this client's system controls.
   * @param action BStageState action.
   * @return Time for locking action this player did.
   */
  public int getActionLockTime(Body myBody, int action) {
    // 0 is the default for stages that never lock actions.
    return 0;
  }

  /**
   * Client's action hook. The default returns action unchanged.
   * Changing the returned action, BStage can limit the player's action.
   */
  public int getClientActionHook(Body myBody, int action) {
    return action;
  }

  /**
   * Default implementation of drawBStage method.
   * This draws all body objects on this BStage.
   */
  public void drawBStage(Graphics bg, long currenttime, Dimension size, Dimension offset, Body myBody, Body myBodyGhost) {
    int sx = size.width;
    int sy = size.height;
    HashSet hasString = new HashSet();
    Font nameFont = new Font("Serif", Font.PLAIN, 12);

    hasString.clear();
    //All clear and redraw
    bg.setColor(Color.LIGHT_GRAY);
    bg.fillRect(0, 0, sx, sy);

    // Drawn in the subclass's order, so later bodies paint over earlier ones.
    Body[] bs = getSortedBodys();
    for (int i = 0; i < bs.length; i++) {
      // Bodies in state 8 are neither drawn nor labelled.
      if (!bs[i].isState(8)) {
        bs[i].drawCharacter(bg, offset, currenttime);
        //Remember bodys which have a name or message
        if (bs[i].getName().length() > 0 || bs[i].getMessage().length() > 0) {
          hasString.add(bs[i]);
        }
      }
    }

    // Draw name and message
    bg.setFont(nameFont);
    // Names and messages are drawn after all bodies so text always lies on top.
    bg.setColor(Color.WHITE);

    Iterator ite = hasString.iterator();
    Body b;
    int x, y, offsetx, offsety, width;
    while (ite.hasNext()) {
      b = (Body) ite.next();

      // Get offset tuning
      offsetx = b.getCharacterImage().getWidth() / 2;
      offsety = b.getCharacterImage().getHeight() / 2;

      // The body position is in cells and is scaled by CHARACTERSIZE to pixels, shifted back by
      // half the image size and the view offset.
      x = -offset.width + (int) (b.getPosition().x * DataManager.CHARACTERSIZE - offsetx);
      y = -offset.height + (int) (b.getPosition().y * DataManager.CHARACTERSIZE - offsety);

      //Draw name
      if (b.getName().length() > 0) {
        // Centers the text over a CHARACTERSIZE-wide cell. For a 32-pixel cell and a 20-pixel name
        // the shift is 16 - 10 = 6. The name sits above the image, the message below the cell.
        width = DataManager.CHARACTERSIZE / 2 - (int) (bg.getFontMetrics().getStringBounds(b.getName(), bg).getWidth() / 2);
        bg.drawString(b.getName(), x + width, y);
      }
      //Draw message
      if ((currenttime - b.getLastMessageChange()) < DataManager.MESSAGESHOWTIME && b.getMessage().length() > 0) {
        width = DataManager.CHARACTERSIZE / 2 - (int) (bg.getFontMetrics().getStringBounds(b.getMessage(), bg).getWidth() / 2);
        bg.drawString(b.getMessage(), x + width, y + DataManager.CHARACTERSIZE + bg.getFont().getSize());
      }
    }
  }

  /**
   * Draws time information.
   * This method should draw the remaining time of this game, score table.etc.
   * @param bg Graphics on which BStage paints itself.
   * @param currenttime This client's currenttime.
   * @param size bg's size.
   * @param myBody The body which is controled by this machine.
   */
  public abstract void drawScore(Graphics bg, long currenttime, Dimension size, Body myBody);

  /**
   * Draws player's status.
   * This method should draw the variable number of player's status.
   * @param bg Graphics on which BStage paints itself.
   * @param currenttime This client's currenttime.
   * @param size bg's size.
   * @param myBody The body which is controled by this machine.
   */
  public abstract void drawStatus(Graphics bg, long currenttime, Dimension size, Body myBody);

  /**
   * Draws radar.
   * This method, radar, should draw the mini map, location of arrows whose contoured of light.etc.
   * @param bg Graphics on which BStage paints itself.
   * @param currenttime This client's currenttime.
   * @param size bg's size.
   * @param myBody The body which is controled by this machine.
   */
  public abstract void drawRadar(Graphics bg, long currenttime, Dimension size, Body myBody);

  public boolean isDrawOption(int type) {
    // One bit per type: type 3 tests mask 8. Java masks shift counts to five bits, so type 32
    // aliases type 0; types must stay in 0..31.
    return (drawOption & (1 << type)) == (1 << type);
  }


  public void setDrawOption(boolean flag, int type) {
    if (flag) {
      drawOption = drawOption | (1 << type);
    } else {
      drawOption = drawOption & ~(1 << type);
    }
  }

  /**
   * Adds body to this field. Body which is added should have an id.
   * @param body Body object to be added. If null,throws a NullPointerException .
   * @throws java.lang.RuntimeException when the body's ID is not set.
   */
  public void addBody(Body body) {
    if (body == null) {
      throw new NullPointerException();
    }
    // The stage is attached before the ID check, so it stays set on the body even when the
    // exception is thrown.
    body.setBstage(this);
    if (body.getID() == -1) {
      throw new RuntimeException("ID is not set.");
    }
    if (body.hasScore()) {
      scoreBodys.add(body);
    }
    // A body with an ID already present replaces the old entry in bodys; scoreBodys is not updated
    // for the replaced body.
    bodys.put(new Integer(body.getID()), body);
  }

  /**
   * Removes body from this field.
   * @param body body to be deleted.
   * @return true if this body exists in BStage (the body has been removed).
   * @throws java.lang.NullPointerException when body is null.
   * @see #addBody(Body)
   */
  public boolean removeBody(Body body) {
    if (body == null) {
      throw new NullPointerException();
    }
    body.setBstage(null);
    if (body.hasScore()) {
      scoreBodys.remove(body);
    }
    // Removal is by ID, so it removes whatever body is registered under this body's ID. False
    // means no body had it.
    return bodys.remove(new Integer(body.getID())) != null;
  }

  public Body getBody(int id) {
    return (Body) bodys.get(new Integer(id));
  }

  /**
   * Gets all bodys from this BStage.
   * @return bodys.
   */
  public Body[] getBodys() {
    // A snapshot array; HashMap order is unspecified, so callers needing an order use
    // getSortedBodys.
    Body[] bs = new Body[bodys.size()];
    Object[] objs = bodys.values().toArray();
    System.arraycopy(objs, 0, bs, 0, bs.length);
    return bs;
  }

  public Body[] getBodysHasScore() {
    Body[] bs = new Body[scoreBodys.size()];
    Object[] objs = scoreBodys.toArray();
    System.arraycopy(objs, 0, bs, 0, bs.length);
    return bs;
  }

  public abstract Body[] getSortedBodys();

  public void updateAll(long currenttime) {
    // Iterates the live map, so update() must not add or remove bodies on this stage during the
    // loop.
    Iterator ite = bodys.values().iterator();
    while (ite.hasNext()) {
      ((Body) ite.next()).update(currenttime);
    }
  }

  /**
   * Sets message on this BStage.
   * @see #getStageMessageTypes()
   * @see #getStageMessage(byte)
   */
  public void setStageMessage(byte type, String message) {
    // One message per type; setting a type again replaces its message.
    stageMessages.put(new Byte(type), message);
  }

  /**
   * @see #getStageMessage(byte)
   * @see #setStageMessage(byte,String)
   * @see #removeStageMessage(byte)
   */
  public byte[] getStageMessageTypes() {
    Object[] objs = stageMessages.keySet().toArray();
    byte[] types = new byte[objs.length];
    for (int i = 0; i < types.length; i++) {
      types[i] = ((Byte) objs[i]).byteValue();
    }
    return types;
  }

  /**
   * @see #getStageMessageTypes()
   * @see #setStageMessage(byte,String)
   * @see #removeStageMessage(byte)
   */
  public String getStageMessage(byte type) {
    // Null when no message is set for this type.
    return (String) stageMessages.get(new Byte(type));
  }

  /**
   * @see #getStageMessageTypes()
   * @see #setStageMessage(byte,String)
   * @see #getStageMessage(byte)
   */
  public void removeStageMessage(byte type) {
    stageMessages.remove(new Byte(type));
  }

  /**
   * Gets the Body in the given state whose intersection with the line from start to end is nearest to start.
   * @param start A start point.
   * @param end The end point.
   * @return A BPickIntersection of the nearest Body, or null if no object found.
   * @see zenmelio.common.math.BMath
   */
  public BPickIntersection pickClosest(BVector2f start, BVector2f end, int state) {
    Iterator ite = bodys.values().iterator();
    float d = Float.MAX_VALUE;
    Body col = null;
    Body target;
    while (ite.hasNext()) {
      target = (Body) ite.next();
      if (target.isState(state)) {
        float t = BMath.getClosestIntersection(start, end, target.getPosition(), target.getPolygon());
        // NaN means no hit. Strict < keeps the first of equal distances in map order.
        if (!Float.isNaN(t) && t < d) {
          d = t;
          col = target;
        }
      }
    }
    if (col != null) {
      return new BPickIntersection(d, col);
    }
    return null;
  }

  /**
   * Determines whether body intersects with another body in the given state.
   * @param body the object to be determined.
   * @return true if collide otherwise false.
   */
  public boolean isIntersectOther(Body body, int state) {
    Iterator ite = bodys.values().iterator();
    Body target;
    while (ite.hasNext()) {
      target = (Body) ite.next();
      if ((body != target) && (target.isState(state))) {
        if (BMath.isIntersect(body.getPosition(), body.getPolygon(), target.getPosition(), target.getPolygon())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Determines whether the polygon at position intersects with a body in the given state.
   * @param position position of the polygon.
   * @param pg the polygon to be determined.
   * @return true if collide otherwise false.
   */
  public boolean isIntersectOther(BVector2f position, BPolygon pg, int state) {
    Iterator ite = bodys.values().iterator();
    Body target;
    while (ite.hasNext()) {
      target = (Body) ite.next();
      if (target.isState(state)) {
        if (BMath.isIntersect(position, pg, target.getPosition(), target.getPolygon())) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Finds all bodys collide with body.
   * @param body object to be checked.
   * @return a BPickResult object which has hit bodys and its information.
   * @see zenmelio.common.BPickResult
   */
  public BPickResult pickAll(Body body, int state) {
    Iterator ite = bodys.values().iterator();
    BPickResult pr = new BPickResult();
    Body target;
    while (ite.hasNext()) {
      target = (Body) ite.next();
      if (body != target && target.isState(state)) {
        if (body.isCheckIntersectWith(target) || body.isCheckCollidWith(target)) {
          if (BMath.isIntersect(body.getPosition(), body.getPolygon(), target.getPosition(), target.getPolygon())) {
            // t is undefined.
            BPickIntersection pi = new BPickIntersection(Float.NaN, target);
            pr.addBPickIntersection(pi);
          }
        }
      }
    }
    return pr;
  }

  /**
   * Finds all bodys of the given type which intersect with the polygon at pos.
   * @param pos position of the polygon.
   * @param pg polygon to be checked.
   * @param type body type.
   * @return a BPickResult object which has hit bodys and its information.
   * @see zenmelio.common.BPickResult
   */
  public BPickResult pickAllByType(BVector2f pos, BPolygon pg, byte type) {
    Iterator ite = bodys.values().iterator();
    BPickResult pr = new BPickResult();
    Body target;
    while (ite.hasNext()) {
      target = (Body) ite.next();
      if (target.getType() == type) {
        if (BMath.isIntersect(pos, pg, target.getPosition(), target.getPolygon())) {
          // t is undefined.
          BPickIntersection pi = new BPickIntersection(Float.NaN, target);
          pr.addBPickIntersection(pi);
        }
      }
    }
    return pr;
  }

  /**
   * Calculates next collide point of two bodys and returns its information.
   * @param body The body which will move.
   * @return a BPickIntersection object has that.
   * @see #pickClosest(BVector2f,BVector2f,int)
   * @see zenmelio.common.BPickIntersection
   * @see zenmelio.common.math.BMath#nextCollidPoint
   */
  public BPickIntersection pickNextCollision(Body body) {
    if (body == null) {
      throw new NullPointerException();
    }
    Iterator ite = bodys.values().iterator();
    float d = Float.MAX_VALUE;
    Body col = null;
    BVector2f normal1 = null;
    BVector2f normal2 = null;
    Body target;
    while (ite.hasNext()) {
      target = (Body) ite.next();
      // A target is considered when it is not the body itself and the body checks collision with
      // it. There is no state filter here.
      if (!((body == target) || !body.isCheckCollidWith(target))) {
        // Targets already overlapping are skipped; only future contacts are counted.
        if (!BMath.isIntersect(body.getPosition(), body.getPolygon(), target.getPosition(), target.getPolygon())) {

          // New vectors per target, so the normals kept for the best hit are not reused by later
          // calls.
          BVector2f n1 = new BVector2f();
          BVector2f n2 = new BVector2f();
          float t = BMath.nextCollidPoint(n1, n2,
                                          body.getPosition(), body.getPolygon(), body.getVelocity(),
                                          target.getPosition(), target.getPolygon(), target.getVelocity());

          if (!Float.isNaN(t) && t < d) {
            d = t;
            col = target;
            normal1 = n1;
            normal2 = n2;
          }
        }
      }
    }
    if (col != null) {
      BPickIntersection pi = new BPickIntersection(d, col);
      pi.setNormal1(normal1);
      pi.setNormal2(normal2);
      return pi;
    }
    return null;
  }

  /**
   * Calculates next collide point of two bodys and returns its information.
   * @param body The body which will move.
   * @return a BPickIntersection object has that.
   * @see #pickClosest(BVector2f,BVector2f,int)
   * @see zenmelio.common.BPickIntersection
   * @see zenmelio.common.math.BMath#nextCollidPoint
   */
  public BPickIntersection pickNextIntersection(Body body, int state) {
    if (body == null) {
      throw new NullPointerException();
    }
    Iterator ite = bodys.values().iterator();
    float d = Float.MAX_VALUE;
    Body col = null;
    BVector2f normal1 = null;
    BVector2f normal2 = null;
    Body target;
    while (ite.hasNext()) {
      target = (Body) ite.next();
      // A target is considered when it is not the body, is in the given state, and the body checks
      // intersection or collision with it.
      if (!(body == target || !target.isState(state) || (!body.isCheckIntersectWith(target) && !body.isCheckCollidWith(target)))) {
        if (!BMath.isIntersect(body.getPosition(), body.getPolygon(), target.getPosition(), target.getPolygon())) {

          BVector2f n1 = new BVector2f();
          BVector2f n2 = new BVector2f();
          float t = BMath.nextCollidPoint(n1, n2,
                                          body.getPosition(), body.getPolygon(), body.getVelocity(),
                                          target.getPosition(), target.getPolygon(), target.getVelocity());

          if (!Float.isNaN(t) && t < d) {
            d = t;
            col = target;
            normal1 = n1;
            normal2 = n2;
          }
        }
      }
    }
    if (col != null) {
      BPickIntersection pi = new BPickIntersection(d, col);
      pi.setNormal1(normal1);
      pi.setNormal2(normal2);
      return pi;
    }
    return null;
  }

  /**
   * Calculates next collide point of two bodys and returns its information.
   * @param body The body which will move.
   * @param exclude A body which is not checked.
   * @return a BPickIntersection object has that.
   * @see #pickClosest(BVector2f,BVector2f,int)
   * @see zenmelio.common.BPickIntersection
   * @see zenmelio.common.math.BMath#nextCollidPoint
   */
  public BPickIntersection pickNextIntersection(Body body, Body exclude, int state) {
    if (body == null) {
      throw new NullPointerException();
    }
    Iterator ite = bodys.values().iterator();
    float d = Float.MAX_VALUE;
    Body col = null;
    BVector2f normal1 = null;
    BVector2f normal2 = null;
    Body target;
    while (ite.hasNext()) {
      target = (Body) ite.next();
      // As pickNextIntersection(Body,int), but exclude is also skipped; a null exclude skips
      // nothing.
      if (!(body == target || exclude == target ||
            (!target.isState(state)) ||
            (!body.isCheckIntersectWith(target) && !body.isCheckCollidWith(target)))) {
        if (!BMath.isIntersect(body.getPosition(), body.getPolygon(), target.getPosition(), target.getPolygon())) {

          BVector2f n1 = new BVector2f();
          BVector2f n2 = new BVector2f();
          float t = BMath.nextCollidPoint(n1, n2,
                                          body.getPosition(), body.getPolygon(), body.getVelocity(),
                                          target.getPosition(), target.getPolygon(), target.getVelocity());

          if (!Float.isNaN(t) && t < d) {
            d = t;
            col = target;
            normal1 = n1;
            normal2 = n2;
          }
        }
      }
    }
    if (col != null) {
      BPickIntersection pi = new BPickIntersection(d, col);
      pi.setNormal1(normal1);
      pi.setNormal2(normal2);
      return pi;
    }
    return null;
  }

  /**
   * Gets an EventThread of this play field.
   * @return this field's EventThread.
   */
  public EventThread getEventThread() {
    return eventHandler.getEventThread();
  }

  /**
   * Gets this field's current time.
   * @return current time of this field's EventThread.
   */
  public long getCurrentTime() {
    // Requires setEventHandler to have been called first.
    return eventHandler.getEventThread().getCurrentTime();
  }

  /**
   * IDs are not reserved until addBody, but the post-increment keeps consecutive calls from
   * returning the same free ID.
   */
  public int getNextID() {
    // Skip IDs in use, wrapping around to 0 at Integer.MAX_VALUE
    while (getBody(nextID) != null) {
      nextID++;
      // Wrapping to 0 keeps IDs non-negative, so -1, the unset marker addBody rejects, is not
      // handed out.
      if (nextID == Integer.MAX_VALUE) {
        nextID = 0;
      }
    }
    return nextID++;
  }

  public BVector2f getRandomeSpawnPoint() {
    // Math.random() is below 1, so the index is within 0..length-1. An empty or unset array
    // throws.
    return getSpawnPoint()[(int) (Math.random() * getSpawnPoint().length)];
  }

  public BVector2f[] getSpawnPoint() {
    return spawnPoint;
  }

  public void setSpawnPoint(BVector2f[] spawnPoint) {
    this.spawnPoint = spawnPoint;
  }

  public EventHandler getEventHandler() {
    return eventHandler;
  }

  public void setEventHandler(EventHandler eventHandler) {
    this.eventHandler = eventHandler;
  }

  public BVector2f getSize() {
    return size;
  }

  public void setSize(BVector2f size) {
    // Writes into the existing vector, which the initializer always creates.
    this.size.set(size);
  }

  public int getMaxClients() {
    return maxClients;
  }

  public void setMaxClients(int maxClients) {
    this.maxClients = maxClients;
  }

  public BVector2f[] getFreePoint() {
    return freePoint;
  }

  public void setFreePoint(BVector2f[] freePoint) {
    this.freePoint = freePoint;
  }

  public BVector2f getRandomeFreePoint() {
    // Same rule as getRandomeSpawnPoint: the array must be set and non-empty.
    return getFreePoint()[(int) (Math.random() * getFreePoint().length)];
  }

  public void eventClientPreAdd(long currenttime, Body body) {}

  public void eventClientPostAdd(long currenttime, Body body) {}

  public void eventAction(int action) {}

  public void eventClientDead(long currenttime, Body body) {}

  {
    //works as constructor of this class.
    bodys = new HashMap();
    // This initializer runs before any subclass constructor body, so the collections exist when
    // subclasses load their stage.
    scoreBodys = new HashSet();
    nextID = 0;
    stageMessages = new HashMap();
    size = new BVector2f();
    maxClients = DataManager.DEFAULT_MAXCLIENTS;
    // No draw option bits are set initially.
    drawOption = 0x00;
  }
}
