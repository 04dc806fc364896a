/*
 * Checks that each of the three stage types builds its asset bundles: an image 32 pixels wide for
 * every drawn body type, whose rows 0 to 11 each start with a 32 by 32 cell; sounds 0 to 6; and
 * all 22 background tunes.
 */
package zenmelio.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Image;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import zenmelio.common.BStage;
import zenmelio.common.CharacterImage;
import zenmelio.common.CharacterImageBundle;
import zenmelio.common.util.AudioBundle;
import zenmelio.common.util.BGMBundle;
import zenmelio.game.arena.BStageArena;
import zenmelio.game.deathmatch.BStageDeathMatch;
import zenmelio.game.throwbom.BStageThrowBom;

public class StageAssetsTest {
	// wall, man, bomb, fire, item, soft wall: the same numbers in the three games
	private static final byte[] DRAWN = { 1, 2, 3, 4, 5, 7 };
	// the MIDI files each stage lists
	private static final int BGMS = 22;

	@Test
	public void deathMatch() {
		check(new BStageDeathMatch());
	}

	@Test
	public void throwBom() {
		check(new BStageThrowBom());
	}

	@Test
	public void arena() {
		check(new BStageArena());
	}

	private static void check(BStage stage) {
		CharacterImageBundle cib = stage.createCharacterImageBundle();
		for (byte type : DRAWN) {
			CharacterImage ci = cib.getCharacterImage(type);
			assertNotNull("image of type " + type, ci);
			assertEquals(32, ci.getWidth());
			// the games ask for rows 0 to 11
			for (int row = 0; row < 12; row++) {
				Image[] cells = ci.getImages(row);
				// An empty row would make cells[0] throw instead of failing an assertion, so its
				// length is checked first.
				assertTrue(cells.length > 0);
				assertEquals(32, cells[0].getWidth(null));
				assertEquals(32, cells[0].getHeight(null));
			}
		}
		AudioBundle ab = stage.createAudioBundle();
		for (byte i = 0; i < 7; i++) {
			assertNotNull("sound" + i, ab.getAudioData(i));
		}
		BGMBundle bb = stage.createBGMBundle();
		// Absent tune numbers are gathered instead of failing on the first one, so a single
		// failure names all of them, for example [3, 17] against the expected [].
		List<Integer> missing = new ArrayList<>();
		for (byte i = 0; i < BGMS; i++) {
			if (bb.getBGM(i) == null) {
				missing.add((int) i);
			}
		}
		assertEquals("BGMs missing", "[]", missing.toString());
	}
}
