/*
 * Loads stage1.txt into a death match, arena or throw-bomb stage and connects an EventThread and
 * EventHandler to it. Simulated time is advanced by calling step in 10 ms increments on a clock
 * field, so results never depend on real time. login runs a fixed sequence (preAdd,
 * eventClientPreAdd, handler add, a step, eventClientPostAdd), and bodyAt finds a body of a type
 * near a cell center. Each test sends actions, moves or stage events, runs the clock and checks
 * positions, state bits, scores and whether bodies are still on the stage.
 */
package zenmelio.common;

import static org.junit.Assert.*;

import org.junit.Test;

import zenmelio.common.event.BodyPushEvent;
import zenmelio.common.event.StageEvent;
import zenmelio.common.math.BVector2f;
import zenmelio.game.arena.BStageArena;
import zenmelio.game.deathmatch.BStageDeathMatch;
import zenmelio.game.throwbom.BStageThrowBom;

/**
 * The stages' rules, driven by EventThread steps at chosen times on the shipped map.
 */
public class EventThreadTest {
	private BStage stage;
	private EventThread thread;
	private EventHandler handler;
	/**
	 * Simulated milliseconds shared by every helper, starting at 1000; each handler call and step
	 * uses it as both times.
	 */
	private long now = 1000;

	private void load(BStage bstage) throws Exception {
		stage = bstage;
		stage.loadBStageFile(getClass().getClassLoader().getResource("stage1.txt"));
		thread = new EventThread(stage);
		handler = new EventHandler(thread);
		stage.setEventHandler(handler);
		// A first step before any player is added.
		thread.step(now);
	}

	/** a player logs in as the game server adds him, at (x, y) */
	private Body login(String name, float x, float y) {
		Body body = stage.createRemoteClientBody();
		body.setName(name);
		body.setID(stage.getNextID());
		body.preAdd(stage);
		body.setPosition(new BVector2f(x, y));
		stage.eventClientPreAdd(now, body);
		handler.add(now, now, body);
		// This step lets the thread handle the add before eventClientPostAdd runs.
		thread.step(now);
		stage.eventClientPostAdd(now, body);
		return body;
	}

	/** steps every 10 ms until time */
	private void run(long time) {
		// Overshoots by up to 9 ms when the gap is not a multiple of 10; all calls here use
		// multiples, so it ends exactly at time.
		while (now < time) {
			now += 10;
			thread.step(now);
		}
	}

	private Body bodyAt(byte type, float x, float y) {
		Body[] bs = stage.getBodys();
		for (int i = 0; i < bs.length; i++) {
			// A 0.1 tolerance matches bodies sitting on cell centers such as (3.5, 1.5).
			if (bs[i].getType() == type && BVector2f.getDistance(bs[i].getPosition(), new BVector2f(x, y)) < 0.1f) {
				return bs[i];
			}
		}
		return null;
	}

	@Test(timeout = 10000)
	public void deathMatchBombBreaksWallKillsAndChains() throws Exception {
		load(new BStageDeathMatch());
		Body a = login("a", 13.5f, 11.5f);
		Body b = login("b", 2.5f, 1.5f);
		run(now + 3000);
		assertTrue(b.isState(32));
		Body softWall = bodyAt(BStageDeathMatch.SOFT_WALL, 3.5f, 1.5f);

		// The action's position picks the cell, so a, far away at (13.5, 11.5), places a bomb next
		// to b at (2.5, 1.5) and the soft wall at (3.5, 1.5).
		handler.action(now, now, a, new BVector2f(1.5f, 1.5f), 0);
		run(now + 1000);
		handler.action(now, now, a, new BVector2f(1.5f, 2.5f), 0);
		run(now + 10);
		Body first = bodyAt(BStageDeathMatch.BOM1, 1.5f, 1.5f);
		Body second = bodyAt(BStageDeathMatch.BOM1, 1.5f, 2.5f);
		assertNotNull(first);
		assertNotNull(second);

		// The first bomb was placed at t and the second at t+1000; checking at t+3060 falls after
		// the first one's time but before the second one's.
		run(now + 2000 + 50);
		assertNull(first.getBstage());
		assertTrue(softWall.isState(2));
		assertTrue(b.isState(2));
		assertFalse(a.isState(2));
		// b loses a point and a, whose bomb it was, gains one.
		assertEquals(-1, b.getScore());
		assertEquals(1, a.getScore());
		// the second bomb went off with the first, a second before its own time
		assertNull(second.getBstage());
		assertNotNull(bodyAt(BStageDeathMatch.FIRE1, 1.5f, 2.5f));
		run(now + 1000);
		// The hit soft wall stays on the stage for a second before it is removed.
		assertNull(softWall.getBstage());
	}

	@Test(timeout = 10000)
	public void deathMatchManTakesItem() throws Exception {
		load(new BStageDeathMatch());
		Body item = bodyAt(BStageDeathMatch.ITEM, 4.5f, 5.5f);
		item.setOption(0, 0);
		Body a = login("a", 5.5f, 5.5f);
		// A leftward move of 4 per second for 300 ms carries a from 5.5 past the item at 4.5,
		// whose option 0 was set to 0 first.
		handler.move(now, now, a, a.getPosition(), new BVector2f(-4, 0), new BVector2f(-1, 0));
		run(now + 300);
		assertEquals(1, a.getOption(0));
		assertNull(item.getBstage());
	}

	@Test(timeout = 10000)
	public void deathMatchKickedBombStopsAtWall() throws Exception {
		load(new BStageDeathMatch());
		// Clears the two soft walls right of the start so that a kicked bomb has a path along the
		// row.
		stage.removeBody(bodyAt(BStageDeathMatch.SOFT_WALL, 3.5f, 1.5f));
		stage.removeBody(bodyAt(BStageDeathMatch.SOFT_WALL, 4.5f, 1.5f));
		Body a = login("a", 1.5f, 1.5f);
		run(now + 3000);
		handler.option(now, now, a, 3, 2);
		handler.action(now, now, a, new BVector2f(2.5f, 1.5f), 0);
		run(now + 10);
		Body bom = bodyAt(BStageDeathMatch.BOM1, 2.5f, 1.5f);
		// The push goes straight to the thread as a StageEvent with a as its body, naming the bomb
		// by its ID.
		thread.putStageEvent(new StageEvent(now, new Body[] { a }, new BodyPushEvent(bom.getID())));
		run(now + 100);
		// Within 100 ms the bomb has left its cell at 2.5.
		assertTrue(bom.getPosition().x > 2.6f);
		run(now + 1500);
		// stopped in its cell before the soft wall at x 6
		assertEquals(5.5f, bom.getPosition().x, 0.001f);
		assertEquals(1.5f, bom.getPosition().y, 0.001f);
		assertEquals(0f, bom.getVelocity().getLength(), 0.001f);
	}

	@Test(timeout = 10000)
	public void arenaRoundStartsAndLastStandingWins() throws Exception {
		load(new BStageArena());
		Body manager = ((BStageArena) stage).getManager();
		Body a = login("a", 1.5f, 1.5f);
		run(now + 2000);
		assertTrue(a.isState(2));
		Body b = login("b", 13.5f, 11.5f);
		run(now + 5100);
		assertEquals(1, manager.getOption(0)); // READY
		assertFalse(a.isState(2));
		assertTrue(a.isState(64));
		run(now + 5000);
		assertEquals(0, manager.getOption(0));
		assertTrue(a.isState(32));
		assertFalse(b.isState(64));

		// a aims the action at b's position; 4.5 s later b has state bit 2 and a has scored.
		handler.action(now, now, a, b.getPosition(), 0);
		run(now + 4500);
		assertTrue(b.isState(2));
		assertFalse(a.isState(2));
		assertEquals(1, a.getScore());
		assertTrue(a.isState(64));
	}

	@Test(timeout = 10000)
	public void throwBomMissileGoesOffAtWall() throws Exception {
		load(new BStageThrowBom());
		Body a = login("a", 1.5f, 1.5f);
		run(now + 3000);
		// A move with no velocity and the vector (0, -1), then an action, throws a missile from
		// a's cell toward the wall row above.
		handler.move(now, now, a, a.getPosition(), new BVector2f(), new BVector2f(0, -1));
		handler.action(now, now, a, a.getPosition(), 0);
		run(now + 10);
		Body missile = bodyAt(BStageThrowBom.BOM1, 1.5f, 1.5f);
		assertNotNull(missile);
		run(now + 200);
		assertNull(missile.getBstage());
		// It went off where it hit the wall, about y 1.2, and left fire at that spot.
		assertEquals(1.2f, missile.getPosition().y, 0.1f);
		assertNotNull(bodyAt(BStageThrowBom.FIRE1, 1.5f, missile.getPosition().y));
	}
}
