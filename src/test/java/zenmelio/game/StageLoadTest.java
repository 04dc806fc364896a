/*
 * Loads the test map stage1.txt into each stage type and checks the result against a second
 * reading of the same text. In the map, '1' cells become bodies of type 1, '2' cells bodies of
 * type 7 and '4' cells items of type 5, while '3' cells are spawn points. Each stage has its own
 * rule for which cells count as free.
 */
package zenmelio.game;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import zenmelio.common.BStage;
import zenmelio.common.Body;
import zenmelio.common.math.BVector2f;
import zenmelio.game.arena.BStageArena;
import zenmelio.game.deathmatch.BStageDeathMatch;
import zenmelio.game.throwbom.BStageThrowBom;

public class StageLoadTest {
	private final URL map = getClass().getClassLoader().getResource("stage1.txt");

	@Test
	public void deathMatch() throws IOException {
		// every cell but a wall is free; '4' is an item
		check(new BStageDeathMatch(), "0234", "4");
	}

	@Test
	public void throwBom() throws IOException {
		// spawn and item cells are not free
		check(new BStageThrowBom(), "02", "4");
	}

	@Test
	public void arena() throws IOException {
		// ignores '4' cells
		check(new BStageArena(), "02", "");
	}

	private void check(BStage stage, String free, String items) throws IOException {
		stage.loadBStageFile(map);
		assertEquals(new BVector2f(15, 13), stage.getSize());
		assertEquals(cells("1").size(), count(stage, 1));
		assertEquals(cells("2").size(), count(stage, 7));
		assertEquals(cells(items).size(), count(stage, 5));
		// Point lists are compared in order, so the stage must report them row by row, left to
		// right, as cells produces them; both sides print the floats the same way.
		assertEquals(cells("3"), names(stage.getSpawnPoint()));
		assertEquals(cells(free), names(stage.getFreePoint()));
	}

	/** Cell centres "x,y" of the map cells holding one of digits, row by row. */
	private List<String> cells(String digits) throws IOException {
		// Lines may end in \r\n or \n. Each matching character at column x of row y gives the
		// centre of its cell, so a '3' at column 2 of row 0 becomes "2.5,0.5".
		String text;
		try (InputStream in = map.openStream()) {
			text = new String(in.readAllBytes(), StandardCharsets.US_ASCII);
		}
		List<String> l = new ArrayList<>();
		String[] rows = text.split("\r?\n");
		for (int y = 0; y < rows.length; y++) {
			for (int x = 0; x < rows[y].length(); x++) {
				if (digits.indexOf(rows[y].charAt(x)) >= 0) {
					l.add((x + 0.5f) + "," + (y + 0.5f));
				}
			}
		}
		return l;
	}

	private static List<String> names(BVector2f[] ps) {
		List<String> l = new ArrayList<>();
		for (BVector2f p : ps) {
			l.add(p.x + "," + p.y);
		}
		return l;
	}

	private static int count(BStage stage, int type) {
		int n = 0;
		for (Body b : stage.getBodys()) {
			if (b.getType() == type) {
				n++;
			}
		}
		return n;
	}
}
