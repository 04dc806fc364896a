/*
 * The player-controlled body of the deathmatch stage, holding its power-ups in a four-slot options
 * array (fire, bomb count, speed, weapon bit flags). On the server side, eventAction places,
 * punches or throws bombs, eventPush kicks a bomb the man walks into, and eventStateChange
 * respawns the man when it goes down and scatters its power-ups as items. eventCommand turns typed
 * text into chat or note messages. On the client side, actionForClient plays sounds and sets the
 * lockPunch/lockThrow deadlines that drawCharacter reads to show a "Punch" or "Throw" label above
 * the man.
 */
package zenmelio.game.deathmatch;

import zenmelio.client.BUserInterface;
import zenmelio.common.BPickIntersection;
import zenmelio.common.BPickResult;
import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.DataManager;
import zenmelio.common.EventHandler;
import zenmelio.common.event.BodyActionEvent;
import zenmelio.common.event.BodyAddEvent;
import zenmelio.common.event.BodyDeleteEvent;
import zenmelio.common.event.BodyEvent;
import zenmelio.common.event.BodyMessageEvent;
import zenmelio.common.event.BodyStateEvent;
import zenmelio.common.math.BPolygon;
import zenmelio.common.math.BVector2f;
import zenmelio.common.util.BAudio;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;

/**
 * メインプレイヤー
 * 
 */
public class BodyMan extends Body {

	/**
	 * Action codes passed to eventAction; isAbleToAction and actionForClient compare against the
	 * same values.
	 */
	public static final int ACTION_PUTBOM = 0;
	public static final int ACTION_PUNCH = 1;
	public static final int ACTION_THROWBOM = 2;
	/**
	 * Indexes into the four-element options array that the constructor creates with every slot at
	 * zero.
	 */
	public static final int OPTION_FIRE = 0;
	public static final int OPTION_BOMS = 1;
	public static final int OPTION_SPEED = 2;
	public static final int OPTION_WEAPON = 3;
	/**
	 * Bit flags combined in the OPTION_WEAPON slot; each check masks the slot and compares against
	 * the single flag.
	 */
	public static final int WEAPON_KICK = 1 << 1;
	public static final int WEAPON_GLOVE = 1 << 2;
	public static final int WEAPON_PUNCH = 1 << 3;
	/**
	 * Base values added to the option counts, so a fresh man with all options at zero places bombs
	 * with fire 4, may keep 4 bombs live and moves at (16 + 0) * 0.25 = 4.0.
	 */
	public static final int DEFAULT_FIRE = 4;
	public static final int DEFAULT_BOMS = 4;
	public static final int DEFAULT_SPEED = 16;
	public static final int MAX_FIRE = 8;
	public static final int MAX_BOMS = 8;
	public static final int MAX_SPEED = 8;
	/**
	 * Milliseconds, used both as the server-side cooldown against lastThrow/lastPunch and as how
	 * long the client shows the action label.
	 */
	public static final int MINIMUM_THROW_INTERVAL = 500;
	public static final int MINIMUM_PUNCH_INTERVAL = 200;

	/**
	 * Bombs this man has placed; entries whose getBstage() is null are pruned on the next put-bomb
	 * action.
	 */
	private HashSet boms = new HashSet();
	/**
	 * Stage time of the last accepted throw/punch, compared with the stage clock to enforce the
	 * minimum intervals.
	 */
	private long lastThrow = 0;
	private long lastPunch = 0;
	/**
	 * Client-side deadlines until which drawCharacter shows the action label; set only by
	 * actionForClient.
	 */
	private long lockThrow = 0;
	private long lockPunch = 0;

	/**
	 * 初期化
	 */
	public BodyMan() {
		setType(BStageDeathMatch.MAN1);
		setOptions(new int[] { 0, 0, 0, 0 });
		setPolygon(new BPolygon(BPolygon.DIAGONAL_SQUARE, BStageDeathMatch.MAN_WIDTH));
		// The man starts with state 2 enabled, so eventAction and eventPush ignore him until that
		// state is cleared.
		enableState(2);
	}

	/**
	 * 名前を持つか
	 * 
	 * @return 持つ
	 */
	public boolean hasName() {
		return (true);
	}

	/**
	 * 形状を変えるか
	 * 
	 * @return 変えない
	 */
	public boolean hasVariableBPolygon() {
		return (false);
	}

	/**
	 * ゲーム得点
	 * 
	 * @return あり
	 */
	public boolean hasScore() {
		return (true);
	}

	/**
	 * キャラクターの描画処理
	 * 
	 * @param g
	 * @param offset
	 * @param currenttime
	 */
	public void drawCharacter(Graphics g, java.awt.Dimension offset,
			long currenttime) {
		// ステート32がない間は点滅させる
		if (!isState(32)) {
			// Counts half-animation-intervals since the last state change and skips drawing on
			// even counts, so while state 32 is off the body blinks, starting hidden.
			int frame = (int) (currenttime - getLastStateChange()) / (DataManager.ANIMINTERVAL / 2);
			if (frame % 2 == 0) {
				return;
			}
		}

		super.drawCharacter(g, offset, currenttime);

		Font actionFont = new Font("Serif", Font.BOLD, 12);

		// "Punch"
		if (lockPunch > currenttime) {
			// Converts the stage position to screen pixels by scaling with CHARACTERSIZE and
			// subtracting the scroll offset, then moves left by half the text width to centre the
			// label.
			int x = -offset.width + (int) (getPosition().x * DataManager.CHARACTERSIZE);
			int y = -offset.height + (int) (getPosition().y * DataManager.CHARACTERSIZE);
			String str = "Punch";
			g.setFont(actionFont);
			g.setColor(Color.YELLOW);
			x -= (int) (g.getFontMetrics().getStringBounds(str, g).getWidth() / 2);
			g.drawString(str, x, y);
		}
		// "Throw"
		if (lockThrow > currenttime) {
			int x = -offset.width + (int) (getPosition().x * DataManager.CHARACTERSIZE);
			int y = -offset.height + (int) (getPosition().y * DataManager.CHARACTERSIZE);
			String str = "Throw";
			g.setFont(actionFont);
			g.setColor(Color.MAGENTA);
			x -= (int) (g.getFontMetrics().getStringBounds(str, g).getWidth() / 2);
			g.drawString(str, x, y);
		}
	}

	/**
	 * アクションが使用可能か
	 * 
	 * @param action
	 * @return 可能ならばtrue
	 */
	public boolean isAbleToAction(int action) {
		// Punch and throw need their weapon flag; every other action code, including putting a
		// bomb, is always allowed.
		if (action == ACTION_PUNCH) {
			return ((getOption(OPTION_WEAPON) & WEAPON_PUNCH) == WEAPON_PUNCH);
		} else if (action == ACTION_THROWBOM) {
			return ((getOption(OPTION_WEAPON) & WEAPON_GLOVE) == WEAPON_GLOVE);
		}

		return (true);
	}

	/**
	 * イベントを元に適切な処理を行う(クライアント側)
	 * 
	 * @param be
	 * @param audio
	 * @param ui
	 * @param currenttime
	 */
	public void actionForClient(BodyEvent be, BAudio audio, BUserInterface ui,
			long currenttime) {
		if (be instanceof BodyAddEvent) {
			audio.play(BStageDeathMatch.SOUND_LOGIN, 0);
		}

		else if (be instanceof BodyDeleteEvent) {
			audio.play(BStageDeathMatch.SOUND_LOGOUT, 0);
		}

		else if (be instanceof BodyStateEvent) {
			BodyStateEvent bse = (BodyStateEvent) be;
			// Both type 0 and type 1 with bit 2 set in the state count as going down, matching the
			// check in eventStateChange.
			if (bse.getType() == 0
					|| bse.getType() == 1) {
				// ダウン
				if ((bse.getState() & 2) == 2) {
					audio.play(BStageDeathMatch.SOUND_DEAD, 0);
					ui.outputMessage(ui.translate("is_down",
							new String[] { getName() }));
				}
			}
		}

		else if (be instanceof BodyActionEvent) {
			BodyActionEvent bae = (BodyActionEvent) be;
			int action = bae.getAction();
			if (action == ACTION_PUNCH) {
				// Only sets how long the label is drawn; the server enforces its own cooldown
				// through lastPunch.
				lockPunch = currenttime + MINIMUM_PUNCH_INTERVAL;
			} else if (action == ACTION_THROWBOM) {
				lockThrow = currenttime + MINIMUM_THROW_INTERVAL;
			}
		}

		else if (be instanceof BodyMessageEvent) {
			BodyMessageEvent bme = (BodyMessageEvent) be;
			// チャット
			if (bme.getType() == DataManager.MESSAGE_CHAT) {
				audio.play(BStageDeathMatch.SOUND_CHAT, 0);
			}
		}
	}

	/**
	 * アクション時のイベントハンドラ この関数は全てのbodyに対して行われる(全ての生き物を対象にする場合があるため)
	 * 
	 * @param eventHandler
	 * @param stage
	 * @param dir
	 * @param action
	 */
	public void eventAction(EventHandler eventHandler, BStage stage,
			BVector2f dir, int action) {
		// All actions are ignored while state 2 is set or state 32 is missing.
		if (isState(2)
				|| !isState(32)) {
			return;
		}

		if (action == ACTION_PUTBOM) {
			// Iterates over an array copy so that removing dead bombs from the set inside the loop
			// does not disturb iteration; num ends as the count of this man's bombs still on a
			// stage.
			Object[] objs = boms.toArray();
			int num = 0;
			for (int i = 0; i < objs.length; i++) {
				// ステージに残っているボムを数える
				BodyBom bom = (BodyBom) objs[i];
				if (bom.getBstage() != null) {
					num++;
				}
				// ボムがもうなければ削除
				else {
					boms.remove(bom);
				}
			}

			// 登録がなければ配列を捨てる
			if (boms.size() == 0) {
				boms.clear();
			}

			Body body = new BodyBom();

			body.setID(stage.getNextID());

			// Snaps the requested spot to the centre of its grid cell: dir (3.7, 2.2) becomes
			// (3.5, 2.5).
			float x = (int) dir.x + 0.5f;
			float y = (int) dir.y + 0.5f;
			body.setPosition(new BVector2f(x, y));
			// Bomb fire strength is the man's fire option plus DEFAULT_FIRE, e.g. option 2 gives
			// 6.
			body.setOption(BodyBom.OPTION_FIRE, getOption(OPTION_FIRE) + DEFAULT_FIRE);

			// 重なっていれば無視する
			BPickResult pick = stage.pickAllByType(body.getPosition(), body
					.getPolygon(), BStageDeathMatch.BOM1);
			long currenttime = stage.getCurrentTime();
			// A bomb is placed only if no bomb overlaps the cell and the live count is under the
			// limit; with OPTION_BOMS 0, a fifth bomb is refused while four are live.
			if (pick.getSize() == 0) {
				// 設置数の上限を超えていれば置かない
				if (num >= getOption(OPTION_BOMS) + DEFAULT_BOMS) {
					return;
				}

				// Recording the bomb before scheduling it lets later put-bomb actions count it; it
				// explodes 3000 ms after being added.
				boms.add(body);

				// 設置
				eventHandler.add(currenttime, currenttime, body);
				// 起爆にかかる時間
				eventHandler.action(currenttime, currenttime + 3000, body,
						body.getPosition(), BodyBom.ACTION_BOMB);
			}
		} else if (action == ACTION_PUNCH
				&& (getOption(OPTION_WEAPON) & WEAPON_PUNCH) == WEAPON_PUNCH) {
			long currenttime = stage.getCurrentTime();
			// lastPunch is updated before the direction and target checks, so a punch that hits
			// nothing still starts the 200 ms cooldown.
			if (currenttime - lastPunch < MINIMUM_PUNCH_INTERVAL) {
				return;
			}
			lastPunch = currenttime;

			if (getDirection().getLength() == 0) {
				return;
			}

			BVector2f vec = new BVector2f(getDirection());
			// Keeps only the larger direction component, with ties going to the vertical axis:
			// (0.6, -0.8) normalizes to (0, -1).
			if (Math.abs(vec.x) > Math.abs(vec.y)) {
				vec.y = 0;
			} else {
				vec.x = 0;
			}
			vec.normalize();
			// Probes one unit ahead of the man in the snapped direction for a bomb.
			BVector2f pos = new BVector2f(getPosition());
			pos.add(vec);
			BPickResult pick = stage.pickAllByType(pos, getPolygon(),
					BStageDeathMatch.BOM1);
			if (pick.getSize() == 0) {
				return;
			}

			Iterator iterator = pick.getBPickIntersections();
			// Only the first intersection is examined; if that bomb lacks state 4, the punch does
			// nothing even if another bomb qualifies.
			BPickIntersection intersection = (BPickIntersection) iterator.next();
			BodyBom bom = (BodyBom) intersection.getBody();
			if (!bom.isState(4)) {
				return;
			}

			// 3マス分移動する
			vec.scale(BStageDeathMatch.PUNCH_DISTANCE);
			// Landing spot is the bomb's position plus PUNCH_DISTANCE times the unit direction.
			vec.add(bom.getPosition());
			bom.jump(currenttime, vec, eventHandler);
		} else if (action == ACTION_THROWBOM
				&& (getOption(OPTION_WEAPON) & WEAPON_GLOVE) == WEAPON_GLOVE) {
			long currenttime = stage.getCurrentTime();
			// Unlike punch, lastThrow is set only once a throwable bomb is found, so a failed
			// throw does not start the cooldown.
			if (currenttime - lastThrow < MINIMUM_THROW_INTERVAL) {
				return;
			}

			BVector2f vec = new BVector2f(getDirection());
			if (vec.getLength() == 0) {
				return;
			}

			// Looks for bombs overlapping the man himself, not the cell ahead.
			BPickResult pick = stage.pickAllByType(getPosition(), getPolygon(),
					BStageDeathMatch.BOM1);
			BodyBom bom = null;
			Iterator iterator = pick.getBPickIntersections();
			// Takes the first intersecting bomb that has state 4; bom is reset to null for the
			// others, so null after the loop means none qualified.
			while (iterator.hasNext()) {
				BPickIntersection intersection = (BPickIntersection) iterator
						.next();
				bom = (BodyBom) intersection.getBody();
				if (bom.isState(4)) {
					break;
				} else {
					bom = null;
				}
			}

			if (bom == null) {
				return;
			}

			lastThrow = currenttime;
			// 移動方向を単方向に制限する
			if (Math.abs(vec.x) > Math.abs(vec.y)) {
				vec.y = 0;
			} else {
				vec.x = 0;
			}
			vec.normalize();

			// 5マス分移動する
			vec.scale(BStageDeathMatch.THROW_DISTANCE);
			vec.add(bom.getPosition());
			bom.jump(currenttime, vec, eventHandler);
		}
	}

	/**
	 * 最大速度を計算する
	 * 
	 * @return 最大速度
	 */
	public float getMaxSpeed() {
		// Speed option 2 gives (16 + 2) * 0.25 = 4.5.
		return (DEFAULT_SPEED + getOption(OPTION_SPEED)) * 0.25f;
	}

	/**
	 * 衝突
	 * 
	 * @param eventHandler
	 * @param stage
	 * @param target
	 */
	public void eventCollisition(EventHandler eventHandler, BStage stage,
			Body target) {
	}

	/**
	 * ステートが変化したときのイベントハンドラ
	 * 
	 * @param eventHandler
	 * @param stage
	 * @param type 処理の種類
	 * @param state 変化するステート
	 */
	public void eventStateChange(EventHandler eventHandler, BStage stage,
			byte type, int state) {
		// ダウンによる復元
		if (type == 0 || type == 1) {
			// Two position events: one pins the man at his current spot immediately, the other
			// moves him to a random spawn point 3000 ms later.
			if ((state & 2) == 2) {
				long currenttime = stage.getCurrentTime();
				eventHandler.setPosition(currenttime, currenttime, this,
						getPosition());
				// 新しいポイントで復活する
				eventHandler.setPosition(currenttime, currenttime + 3000, this, stage.getRandomeSpawnPoint());
				// 取得したアイテムを落とす
				for (int i = 0; i < getOption(OPTION_FIRE); i++) {
					BodyItem body = new BodyItem();
					body.setOption(BodyItem.OPTION_TYPE, BodyItem.ITEM_FIRE);
					// アイテムを落とす
					throwItem(currenttime, body, stage, eventHandler);
				}
				for (int i = 0; i < getOption(OPTION_SPEED); i++) {
					BodyItem body = new BodyItem();
					body.setOption(BodyItem.OPTION_TYPE, BodyItem.ITEM_SPEED);
					//アイテムを落とす
					throwItem(currenttime, body, stage, eventHandler);
				}
				for (int i = 0; i < getOption(OPTION_BOMS); i++) {
					BodyItem body = new BodyItem();
					body.setOption(BodyItem.OPTION_TYPE, BodyItem.ITEM_BOMS);
					// アイテムを落とす
					throwItem(currenttime, body, stage, eventHandler);
				}
				// 所持している武器をすべてドロップ
				if ((getOption(OPTION_WEAPON) & WEAPON_KICK) == WEAPON_KICK) {
					BodyItem body = new BodyItem();
					body.setOption(BodyItem.OPTION_TYPE, BodyItem.ITEM_KICK);
					throwItem(currenttime, body, stage, eventHandler);
				}
				if ((getOption(OPTION_WEAPON) & WEAPON_GLOVE) == WEAPON_GLOVE) {
					BodyItem body = new BodyItem();
					body.setOption(BodyItem.OPTION_TYPE, BodyItem.ITEM_GLOVE);
					throwItem(currenttime, body, stage, eventHandler);
				}
				if ((getOption(OPTION_WEAPON) & WEAPON_PUNCH) == WEAPON_PUNCH) {
					BodyItem body = new BodyItem();
					body.setOption(BodyItem.OPTION_TYPE, BodyItem.ITEM_PUNCH);
					throwItem(currenttime, body, stage, eventHandler);
				}
				// 死亡を通知する
				getBstage().eventClientDead(currenttime, this);
			}
		}
	}

	/**
	 * アイテム落とし
	 * 
	 * @param currenttime
	 * @param item
	 * @param stage
	 * @param eventHandler
	 */
	private void throwItem(long currenttime, BodyItem item, BStage stage,
			EventHandler eventHandler) {
		// ステート32を外しておき、1秒後に戻す
		item.disableState(32);
		// The item starts at the man's position and heads for a random free point; if that point
		// overlaps a body found with 4, the item is not added at all, so fewer items than options
		// may appear.
		item.setPosition(getPosition());
		BVector2f sub = new BVector2f(stage.getRandomeFreePoint());

		// アイテムで重ならないようチェック
		if (stage.isIntersectOther(sub, item.getPolygon(), 4)) {
			return;
		}

		// pos keeps the target; sub becomes (target − man position) × 2 as the item's velocity,
		// and the setPosition scheduled 500 ms later places it exactly at the target.
		BVector2f pos = new BVector2f(sub);
		sub.sub(getPosition());
		sub.scale(2);
		// 移動して落ちる
		item.setVelocity(sub);

		// Timeline: added now with state 32 off, placed at the target at +500 ms, state 32
		// restored at +1 s, state 2 set at +30 s, deleted at +30.5 s.
		eventHandler.add(currenttime, currenttime, item);
		eventHandler
				.state(currenttime, currenttime + 1000, item,
						(byte) 1, 32);
		eventHandler.setPosition(currenttime, currenttime + 500, item, pos);
		eventHandler
				.state(currenttime, currenttime + 30000, item,
						(byte) 1, 2);
		eventHandler.delete(currenttime, currenttime + 30500, item);
	}

	/**
	 * 押し出しレポートがあった時のイベントハンドラ
	 * 
	 * @param eventHandler
	 * @param stage
	 * @param target
	 */
	public void eventPush(EventHandler eventHandler, BStage stage, Body target) {
		// Same guard as eventAction: no kicking while state 2 is set or state 32 is missing.
		if (isState(2)
				|| !isState(32)) {
			return;
		}

		if (target.isState(4) && target.getType() == BStageDeathMatch.BOM1) {
			if ((getOption(OPTION_WEAPON) & WEAPON_KICK) == WEAPON_KICK) {
				long currenttime = stage.getCurrentTime();
				BVector2f v = new BVector2f(target.getPosition());

				// Direction from the man to the bomb, snapped to one axis; ties go to the
				// horizontal here (>=), unlike punch and throw.
				v.sub(getPosition());
				if (Math.abs(v.x) >= Math.abs(v.y)) {
					v.y = 0;
				} else {
					v.x = 0;
				}
				v.normalize();
				// 同じ速度で物体を移動する
				v.scale(getMaxSpeed());
				// The kicked bomb starts moving immediately at the man's own maximum speed.
				eventHandler.move(currenttime, currenttime, target, target.getPosition(), v, v);
			}
		}
	}

	/**
	 * コマンドが入力された時のイベントハンドラ
	 * 
	 * @param eventHandler
	 * @param stage
	 * @param command
	 */
	public void eventCommand(EventHandler eventHandler, BStage stage,
			String command) {
		if (command.length() == 0) {
			return;
		}

		long currenttime = stage.getCurrentTime();
		// Text without a leading slash becomes chat; "/note " followed by at least one character
		// becomes a note prefixed with the name and a default-format timestamp; any other slash
		// command is ignored.
		if (command.charAt(0) != '/') {
			eventHandler.message(currenttime, currenttime, this, DataManager.MESSAGE_CHAT, command);
		} else if (command.length() > 6
				&& command.substring(0, 6).equals("/note ")) {
			SimpleDateFormat sdf = new SimpleDateFormat();
			String note = "[" + getName() + "]{" + sdf.format(new Date()) + ")" + command.substring(6, command.length());
			eventHandler.message(currenttime, currenttime, this, DataManager.MESSAGE_NOTE, note);
		}
	}

	/**
	 * 接続時処理
	 * 
	 * @param stage
	 */
	public void preAdd(BStage stage) {
		// ランダムな出現位置に置く
		setPosition(stage.getRandomeSpawnPoint());
	}

	/**
	 * 衝突判定を行うか
	 */
	public boolean isCheckIntersectWith(Body target) {
		// Intersections are checked only against items and fire; other bodies are skipped.
		if (target.getType() == BStageDeathMatch.ITEM || target.getType() == BStageDeathMatch.FIRE1) {
			return true;
		} else {
			return false;
		}
	}
}
