package zenmelio.common;

import zenmelio.common.math.BVector2f;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

/**
 * Images of a character: a PNG cut into CHARACTERSIZE square cells, each row of cells a row of frames.
 */
public abstract class CharacterImage {
	private Image[][] images;
	private int width;
	private int height;

	public CharacterImage(InputStream in) throws IOException {
		BufferedImage img;
		try {
			img = ImageIO.read(in);
		} finally {
			// The stream is closed even when reading fails, so callers must not reuse it.
			in.close();
		}
		width = DataManager.CHARACTERSIZE;
		height = DataManager.CHARACTERSIZE;
		// Integer division drops partial cells at the right and bottom edges: 100 x 64 px at size
		// 32 gives 2 rows of 3 frames.
		images = new Image[img.getHeight() / height][img.getWidth() / width];
		for (int i = 0; i < images.length; i++) {
			for (int j = 0; j < images[i].length; j++) {
				images[i][j] = img.getSubimage(j * width, i * height, width, height);
			}
		}
	}

	/**
	 * The frames of a row
	 */
	public Image[] getImages(int row) {
		return images[row];
	}

	/**
	 * The row that shows a body facing direction
	 */
	public abstract int getDirectionRow(BVector2f direction);

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
