package zenmelio.common;

import zenmelio.common.math.BVector2f;

import java.io.IOException;
import java.io.InputStream;

/**
 * A character image with eight direction rows
 */
public class CharacterImageED extends CharacterImage {
	public CharacterImageED(InputStream in) throws IOException {
		super(in);
	}

	// rows: 0 down (+y, also no direction), 1 down-right, 2 right (+x), 3 up-right, 4 up (-y), 5 up-left, 6 left (-x), 7 down-left
	public int getDirectionRow(BVector2f direction) {
		double angle = Math.atan2(direction.x, direction.y);
		return ((int) Math.round(angle / (Math.PI / 4)) + 8) % 8;
	}
}
