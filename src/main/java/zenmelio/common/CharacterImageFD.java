package zenmelio.common;

import zenmelio.common.math.BVector2f;

import java.io.IOException;
import java.io.InputStream;

/**
 * A character image with four direction rows
 */
public class CharacterImageFD extends CharacterImage {
	public CharacterImageFD(InputStream in) throws IOException {
		super(in);
	}

	// rows: 0 down (+y, also no direction), 1 left (-x), 2 right (+x), 3 up (-y)
	public int getDirectionRow(BVector2f direction) {
		if (Math.abs(direction.x) > Math.abs(direction.y)) {
			return direction.x < 0 ? 1 : 2;
		}
		return direction.y < 0 ? 3 : 0;
	}
}
