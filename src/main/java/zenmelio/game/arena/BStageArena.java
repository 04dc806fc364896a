/*
 * Defines an arena stage with its own body type codes. It maps each code to a body class, loads
 * images, sounds and MIDI tracks from the classpath, and draws the centre message, scoreboard,
 * status row and radar. loadBStageFile builds the map from a text file of digits, setting the
 * size, the wall bodies and the spawn, free and soft-wall points; getRandomeFreePoint needs it to
 * have run first. The manager body is created in the constructor, and addBody keeps that field
 * pointing at any MANAGER body added later. Client hooks may turn a bomb put into a throw and set
 * the states of new clients. They also tell the manager to reset when a second scored body joins,
 * or to end the game when at most one scored body is left outside state 2.
 */
package zenmelio.game.arena;

import zenmelio.common.BPickIntersection;
import zenmelio.common.BPickResult;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.CharacterImage;
import zenmelio.common.CharacterImageBundle;
import zenmelio.common.CharacterImageFD;
import zenmelio.common.DataManager;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.AudioBundle;
import zenmelio.common.util.BAudio;
import zenmelio.common.util.BGMBundle;
import zenmelio.game.deathmatch.BodyBom;
import zenmelio.game.deathmatch.BodyMan;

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

public class BStageArena extends BStage {
    /**
     * Body type codes; createBodyInstance and BodyComparator both switch on them, and 6 is not
     * assigned.
     */
    public static final byte NONE = 0;

    public static final byte WALL1 = 1;

    public static final byte MAN1 = 2;

    public static final byte BOM1 = 3;

    public static final byte FIRE1 = 4;

    public static final byte ITEM = 5;

    public static final byte SOFT_WALL = 7;

    public static final byte MANAGER = 8;

    /**
     * Sound keys 0 to 6 match the loop index in createAudioBundle, so SOUND_CHAT plays sound5.wav.
     */
    public static final byte SOUND_BOMB = 0;

    public static final byte SOUND_PUTBOM = 1;

    public static final byte SOUND_DEAD = 2;

    public static final byte SOUND_LOGIN = 3;

    public static final byte SOUND_LOGOUT = 4;

    public static final byte SOUND_CHAT = 5;

    public static final byte SOUND_ITEMGET = 6;

    /**
     * Shared by getSortedBodys, which fills it and clears it on every call, so it holds no bodies
     * between calls.
     */
    private TreeSet sorter = new TreeSet(new BodyComparator());

    public static final float WALL_WIDTH = 0.49f;

    public static final float MAN_WIDTH = 0.30f;

    public static final float BOM_WIDTH = 0.49f;

    public static final float ITEM_WIDTH = 0.49f;

    public static final float FIRE_WIDTH = 0.20f;

    public static final long ITEM_SPAWN_INTERVAL = 30000;

    public static final long WALL_SPAWN_INTERVAL = 120000;

    public static final float ITEM_SPAWN_RATE = 0.25f;

    public static final float THROW_DISTANCE = 5f;

    public static final float PUNCH_DISTANCE = 3f;

    /**
     * Centres of free and soft-wall cells from the last loaded map; null until loadBStageFile
     * runs.
     */
    private BVector2f[] freePoint;

    private BVector2f[] softWallPoint;

    private BodyManager manager;

    private boolean restarting = false;

    /**
     * The manager gets an ID before addBody, which sees type MANAGER and assigns the same object
     * back to the field.
     */
    public BStageArena() {
        manager = new BodyManager();
        manager.setID(getNextID());
        addBody(manager);
    }

    @Override
    public Body createBodyInstance(byte bodyType) {
        Body body;
        if (bodyType == NONE) {
            body = new Body();
        } else if (bodyType == WALL1) {
            body = new BodyWall();
        } else if (bodyType == MAN1) {
            body = new BodyMan();
        } else if (bodyType == BOM1) {
            body = new BodyBom();
        } else if (bodyType == FIRE1) {
            body = new BodyFire();
        } else if (bodyType == ITEM) {
            body = new BodyItem();
        } else if (bodyType == SOFT_WALL) {
            body = new BodySoftWall();
        } else if (bodyType == MANAGER) {
            body = new BodyManager();
        } else {
            throw new RuntimeException("Unknown Body type");
        }
        body.setType(bodyType);
        return body;
    }

    @Override
    public CharacterImageBundle createCharacterImageBundle() {

        CharacterImageBundle characterImageBundle = new CharacterImageBundle();
        try {
            CharacterImage img_wall1 = new CharacterImageFD(getClass()
                    .getClassLoader().getResourceAsStream("wall1.png"));
            CharacterImageFD img_man1 = new CharacterImageFD(getClass()
                    .getClassLoader().getResourceAsStream("man1.png"));
            CharacterImageFD img_bom1 = new CharacterImageFD(getClass()
                    .getClassLoader().getResourceAsStream("bom1.png"));
            CharacterImageFD img_fire1 = new CharacterImageFD(getClass()
                    .getClassLoader().getResourceAsStream("fire1.png"));
            CharacterImageFD img_item = new CharacterImageFD(getClass()
                    .getClassLoader().getResourceAsStream("item_fire.png"));
            CharacterImageFD img_soft_wall = new CharacterImageFD(getClass()
                    .getClassLoader().getResourceAsStream("wall2.png"));

            characterImageBundle.putCharacterImage(WALL1, img_wall1);
            characterImageBundle.putCharacterImage(MAN1, img_man1);
            characterImageBundle.putCharacterImage(BOM1, img_bom1);
            characterImageBundle.putCharacterImage(FIRE1, img_fire1);
            characterImageBundle.putCharacterImage(ITEM, img_item);
            characterImageBundle.putCharacterImage(SOFT_WALL, img_soft_wall);

            return characterImageBundle;
        } catch (IOException e) {
            e.printStackTrace();
            throw new RuntimeException("Can't load CharacterImages");
        }
    }

    @Override
    public AudioBundle createAudioBundle() {
        AudioBundle ad = new AudioBundle();
        byte i;
        for (i = 0; i < 7; i++) {
            URL url = getClass().getClassLoader().getResource("sound" + i
                    + ".wav");
            ad.putAudioData(i, BAudio.loadAudioFile(url));
        }
        return ad;
    }

    @Override
    public BGMBundle createBGMBundle() {
        BGMBundle bgmBundle = new BGMBundle();
        ArrayList al = new ArrayList();
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle06.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle08.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle11.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle14.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle15.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle17.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle18.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle21.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle22.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle25.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle27.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-battle28.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-boss01.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-boss03.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-ivent-rock01.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-ivent-rock03.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-ivent-rock06.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-ivent-rock08.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-ivent-rock09.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-ivent-rock14.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-ivent-rock17.mid"));
        al.add(getClass().getClassLoader().getResource(
                "midi/maoutamsi-syber01.mid"));
        for (byte i = 0; i < al.size(); i++) {
            URL bgmfileurl = (URL) al.get(i);
            Sequence sequence;
            try {
                sequence = MidiSystem.getSequence(bgmfileurl);
                bgmBundle.putBGM(i, sequence);
            } catch (InvalidMidiDataException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bgmBundle;
    }

    @Override
    public byte getRemoteClientBodyType() {
        return MAN1;
    }

    @Override
    public Body createRemoteClientBody() {
        return new BodyMan();
    }

    @Override
    public void drawBStage(Graphics bg, long currenttime, Dimension size,
            Dimension offset, Body myBody, Body myBodyGhost) {
        Font messageFont = new Font("Serif", Font.BOLD, 40);
        int sx = size.width;
        int sy = size.height;
        super.drawBStage(bg, currenttime, size, offset, myBody, myBodyGhost);
        if (getManager().getOption(BodyManager.OPTION_MESSAGE) != BodyManager.MESSAGE_NONE) {
            String str = "";
            if (getManager().getOption(BodyManager.OPTION_MESSAGE) == BodyManager.MESSAGE_DRAW) {
                str = "DRAW GAME";
            } else if (getManager().getOption(BodyManager.OPTION_MESSAGE) == BodyManager.MESSAGE_READY) {
                str = "READY";
            }
            bg.setFont(messageFont);
            bg.setColor(Color.WHITE);
            int width = DataManager.CHARACTERSIZE / 2 - (int) (bg
                    .getFontMetrics().getStringBounds(str, bg).getWidth() / 2);
            int x = sx / 2;
            int y = sy / 2;
            bg.drawString(str, x + width, y);

        }
    }

    @Override
    public void drawScore(Graphics bg, long currenttime, Dimension size,
            Body myBody) {
        Font scoreFont = new Font("Serif", Font.BOLD, 20);
        bg.setFont(scoreFont);
        Body[] bodys = getBodysHasScore();
        int i;
        int x = DataManager.CHARACTERSIZE * 4;
        int y = DataManager.CHARACTERSIZE * 3;
        for (i = 0; i < bodys.length; i++) {
            if (bodys[i] == myBody) {
                bg.setColor(Color.YELLOW);
            } else {
                bg.setColor(Color.WHITE);
            }
            bg.drawString(bodys[i].getName(), x, y);
            bg
                    .drawString(String.valueOf(bodys[i].getScore()), x
                            + DataManager.CHARACTERSIZE * 5, y);
            y = y + bg.getFont().getSize();
        }
    }

    @Override
    public void drawStatus(Graphics bg, long currenttime, Dimension size,
            Body myBody) {
        Font statusFont = new Font("Serif", Font.BOLD, 20);
        bg.setFont(statusFont);
        int x, y;
        int fire = myBody.getOption(BodyMan.OPTION_FIRE);
        int boms = myBody.getOption(BodyMan.OPTION_BOMS);
        int speed = myBody.getOption(BodyMan.OPTION_SPEED);
        x = 0;
        y = size.height;
        String str;
        if (fire >= BodyMan.MAX_FIRE) {
            bg.setColor(Color.YELLOW);
        } else {
            bg.setColor(Color.WHITE);
        }
        str = "Fire : " + fire;
        bg.drawString(str, x, y);
        x = x + DataManager.CHARACTERSIZE * 3;
        if (boms >= BodyMan.MAX_BOMS) {
            bg.setColor(Color.YELLOW);
        } else {
            bg.setColor(Color.WHITE);
        }
        str = "Bom : " + boms;
        bg.drawString(str, x, y);
        x = x + DataManager.CHARACTERSIZE * 3;
        if (speed >= BodyMan.MAX_SPEED) {
            bg.setColor(Color.YELLOW);
        } else {
            bg.setColor(Color.WHITE);
        }
        str = "Speed : " + speed;
        bg.drawString(str, x, y);
        x = x + DataManager.CHARACTERSIZE * 3;

        if ((myBody.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_KICK) == BodyMan.WEAPON_KICK) {
            bg.setColor(Color.YELLOW);
            str = "K";
            bg.drawString(str, x, y);
        }
        x = x + DataManager.CHARACTERSIZE;

        if ((myBody.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_GLOVE) == BodyMan.WEAPON_GLOVE) {
            bg.setColor(Color.YELLOW);
            str = "G";
            bg.drawString(str, x, y);
        }
        x = x + DataManager.CHARACTERSIZE;

        if ((myBody.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_PUNCH) == BodyMan.WEAPON_PUNCH) {
            bg.setColor(Color.YELLOW);
            str = "P";
            bg.drawString(str, x, y);
        }
        x = x + DataManager.CHARACTERSIZE;

    }

    @Override
    public void drawRadar(Graphics bg, long currenttime, Dimension size,
            Body myBody) {
        Body[] bs = getSortedBodys();
        Color backColor = new Color(127, 127, 127, 63);
        Color myBodyColor = new Color(0, 255, 0, 191);
        Color manColor = new Color(0, 0, 255, 191);
        Color bomColor = new Color(255, 0, 0, 191);
        Color softWallColor = new Color(255, 255, 255, 127);
        Color wallColor = new Color(255, 255, 255, 191);
        Color itemColor = new Color(255, 255, 0, 191);
        bg.setColor(backColor);
        int cx = size.width - (int) (getSize().x * 8);
        int cy = size.height - (int) (getSize().y * 8);
        bg.fillRect(cx, cy, (int) (getSize().x * 8), (int) (getSize().y * 8));

        // Bodies are drawn in sorted order, so later ones cover earlier ones where they overlap.
        for (int i = 0; i < bs.length; i++) {
            switch (bs[i].getType()) {
            case WALL1:
                bg.setColor(wallColor);
                break;
            case MAN1:
                if (myBody != null && bs[i] == myBody) {
                    bg.setColor(myBodyColor);
                } else {
                    bg.setColor(manColor);
                }
                break;
            case BOM1:
                bg.setColor(bomColor);
                break;
            case ITEM:
                bg.setColor(itemColor);
                break;
            case SOFT_WALL:
                bg.setColor(softWallColor);
                break;
            // FIRE1, NONE, MANAGER and any other type are not shown on the radar.
            default:
                continue;
            }
            cx = size.width - (int) (getSize().x * 8)
                    + (int) (bs[i].getPosition().x * 8) - 4;
            cy = size.height - (int) (getSize().y * 8)
                    + (int) (bs[i].getPosition().y * 8) - 4;
            bg.fillRect(cx, cy, 8, 8);
        }

    }

    public BodyManager getManager() {
        return manager;
    }

    @Override
    public void addBody(Body body) {
        if (body.getType() == MANAGER) {
            manager = (BodyManager) body;
        }
        super.addBody(body);
    }

    @Override
    public Body[] getSortedBodys() {

        Body[] bs = new Body[bodys.values().size()];
        sorter.addAll(bodys.values());
        Object[] objs = sorter.toArray();
        sorter.clear();
        System.arraycopy(objs, 0, bs, 0, bs.length);
        return bs;
    }

    @Override
    public void loadBStageFile(URL url) throws IOException {
        byte[][] data = getBytes(url);
        int h = data.length;
        int w = 0;

        for (int i = 0; i < h; i++) {
            if (w < data[i].length) {
                w = data[i].length;
            }
        }

        this.setSize(new BVector2f(w, h));
        ArrayList spawnpoints = new ArrayList();
        ArrayList freepoints = new ArrayList();
        ArrayList softwallpoints = new ArrayList();

        // map file digits: 0 free, 1 wall, 2 soft wall, 3 spawn point
        for (int i = 0; i < data.length; i++) {
            for (int j = 0; j < data[i].length; j++) {
                if (data[i][j] == 0) {
                    BVector2f pos = new BVector2f();
                    pos.x = j + 0.5f;
                    pos.y = i + 0.5f;
                    freepoints.add(pos);
                } else if (data[i][j] == 1) {
                    Body body = new BodyWall();
                    body.setID(getNextID());

                    body.getPosition().x = j + 0.5f;
                    body.getPosition().y = i + 0.5f;

                    addBody(body);
                } else if (data[i][j] == 2) {
                    Body body = new BodySoftWall();
                    body.setID(getNextID());

                    body.getPosition().x = j + 0.5f;
                    body.getPosition().y = i + 0.5f;

                    addBody(body);

                    BVector2f pos = new BVector2f();
                    pos.x = j + 0.5f;
                    pos.y = i + 0.5f;
                    freepoints.add(pos);
                    softwallpoints.add(pos);
                } else if (data[i][j] == 3) {
                    BVector2f pos = new BVector2f();
                    pos.x = j + 0.5f;
                    pos.y = i + 0.5f;
                    spawnpoints.add(pos);
                }
            }
        }

        // The lists become typed arrays because the setters take BVector2f[].
        BVector2f[] sps = new BVector2f[spawnpoints.size()];
        System.arraycopy(spawnpoints.toArray(), 0, sps, 0, sps.length);
        setSpawnPoint(sps);

        BVector2f[] fps = new BVector2f[freepoints.size()];
        System.arraycopy(freepoints.toArray(), 0, fps, 0, fps.length);
        setFreePoint(fps);

        BVector2f[] swps = new BVector2f[softwallpoints.size()];
        System.arraycopy(softwallpoints.toArray(), 0, swps, 0, swps.length);
        setSoftWallPoint(swps);

    }

    private static byte[][] getBytes(URL mapfile) throws IOException {
        // Each character of each line is parsed as one digit, and anything else becomes -1: "1a03"
        // gives {1, -1, 0, 3}. Rows keep their own lengths, so the result can be ragged. The
        // reader uses the platform default charset.
        BufferedReader in = new BufferedReader(new InputStreamReader(mapfile
                .openStream()));
        String line;
        ArrayList al = new ArrayList();

        while ((line = in.readLine()) != null) {
            int i;
            byte[] bs = new byte[line.length()];
            for (i = 0; i < line.length(); i++) {
                try {
                    bs[i] = Byte.parseByte(line.substring(i, i + 1));
                } catch (NumberFormatException e) {
                    bs[i] = -1;
                }
            }
            al.add(bs);
        }
        in.close();
        byte[][] bss = new byte[al.size()][];
        for (int i = 0; i < bss.length; i++) {
            byte[] bs = (byte[]) al.get(i);
            bss[i] = bs;
        }
        return bss;
    }

    @Override
    public BVector2f getRandomeFreePoint() {
        return getFreePoint()[(int) (Math.random() * (getFreePoint().length))];
    }

    @Override
    public BVector2f[] getFreePoint() {
        return freePoint;
    }

    @Override
    public void setFreePoint(BVector2f[] freePoint) {
        this.freePoint = freePoint;
    }

    public BVector2f[] getSoftWallPoint() {
        return softWallPoint;
    }

    public void setSoftWallPoint(BVector2f[] softWallPoint) {
        this.softWallPoint = softWallPoint;
    }

    @Override
    public int getActionLockTime(Body myBody, int action) {
        return 0;
    }

    @Override
    public int getClientActionHook(Body myBody, int action) {

        if (action == BodyMan.ACTION_PUTBOM){
            BPickResult pr = pickAllByType(myBody.getPosition(), myBody
                    .getPolygon(), BOM1);
            BodyBom bom = null;
            for (Iterator ite = pr.getBPickIntersections(); ite.hasNext();) {
                BPickIntersection pi = (BPickIntersection) ite.next();
                bom = (BodyBom) pi.getBody();
                if (bom.isState(4)) {
                    break;
                }
                bom = null;
            }
            if (bom != null){
                if ((myBody.getOption(BodyMan.OPTION_WEAPON) & BodyMan.WEAPON_GLOVE) == BodyMan.WEAPON_GLOVE) {
                    return BodyMan.ACTION_THROWBOM;
                }
            }
        }
        
        return action;
    }

    @Override
    public void eventClientDead(long currenttime, Body body) {
        getEventHandler().state(currenttime, currenttime + 3000, body,
                (byte) 1, 8);

        Body[] bs = getBodysHasScore();
        int num = 0;
        for (int i = 0; i < bs.length; i++) {
            if (bs[i].isState(2)) {
                continue;
            }
            num++;
            if (num > 1) {
                break;
            }
        }

        BodyManager manager = getManager();
        if (num <= 1) {
            getEventHandler().action(currenttime, currenttime + 1000, manager,
                    manager.getPosition(), BodyManager.ACTION_GAMESET);
        }

    }

    @Override
    public void eventClientPreAdd(long currenttime, Body body) {
        body.enableState(2);
        body.enableState(8);
        body.disableState(32);
    }

    @Override
    public void eventClientPostAdd(long currenttime, Body body) {

        if (getBodysHasScore().length == 2) {
            BodyManager manager = getManager();
            getEventHandler().action(currenttime, currenttime + 1000, manager,
                    manager.getPosition(), BodyManager.ACTION_RESET);
        }

    }

}
