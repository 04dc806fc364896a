/*
 * Builds polygon outlines as one or more four-corner vertex loops in 2D, either from a preset
 * shape kind (square, diagonal square, cross, set of rectangles) or from raw vertices. Each
 * constructor first stores the loops through setVertices, which marks the shape RAW. The preset
 * constructors then overwrite the kind and record the parameters they were built from, so the
 * getters can tell how a shape was made.
 */
package zenmelio.common.math;

public class BPolygon {
	public static final byte NONE = 0x00;
	
	public static final byte RAW = 0x01;
	public static final byte SQUARE = 0x02;
	public static final byte DIAGONAL_SQUARE = 0x03;
	public static final byte RECTANGLES = 0x04;
	public static final byte CROSS = 0x05;
	
	/**
	 * Every constructor calls setVertices, so a built polygon never reports NONE.
	 */
	private byte type = NONE;
	private BVector2f[][] vertices;
	private float width = Float.NaN;
	private float[] length = null;
	private BVector2f[] size = null;
	private BVector2f[] offset = null;

	
	public BPolygon() {
		setVertices(new BVector2f[0][0]);
	}
	
	public BPolygon(byte type, float width) {
		BVector2f[][] vertices = null;
		switch (type) {
			case SQUARE :
				vertices = new BVector2f[][] { {
						new BVector2f(width, width),
						new BVector2f(width, -width),
						new BVector2f(-width, -width),
						new BVector2f(-width, width)
					}
				};
				break;
			case DIAGONAL_SQUARE :
				vertices = new BVector2f[][] { {
						new BVector2f(0, width),
						new BVector2f(width, 0),
						new BVector2f(0, -width),
						new BVector2f(-width, 0)
					}
				};
				break;
			default :
				// Only SQUARE and DIAGONAL_SQUARE are accepted here; SQUARE corners sit at plus or
				// minus width, so width is a half side, and width 2 gives a 4 by 4 square.
				throw new RuntimeException("invalid argument");
		}
		setVertices(vertices);
		this.type = type;
		this.width = width;
	}
	
	public BPolygon(byte type, float width, float[] length) {
		if (type != CROSS) {
			throw new RuntimeException("invalid argument");
		}
		
		this.length = length;
		BVector2f[] horizontal = new BVector2f[4];
		BVector2f[] vertical = new BVector2f[4];
		
		// length[0] extends the horizontal arm to the right and length[2] to the left, while
		// length[3] extends the vertical arm up and length[1] down; with width 1 and length
		// {2,0,0,0} the horizontal bar spans x from -1 to 3.
		horizontal[0] = new BVector2f(width + length[0],          width);
		horizontal[1] = new BVector2f(width + length[0],         -width);
		horizontal[2] = new BVector2f(   -width - length[2],   -width);
		horizontal[3] = new BVector2f(   -width - length[2],    width);
		
		vertical[0] = new BVector2f(width,          width + length[3]);
		vertical[1] = new BVector2f(width,         -width - length[1]);
		vertical[2] = new BVector2f(   -width,   -width - length[1]);
		vertical[3] = new BVector2f(   -width,    width + length[3]);
		
		setVertices(new BVector2f[][] { horizontal, vertical });
		this.type = type;
		this.width = width;
	}
	
	public BPolygon(byte type, BVector2f[] size, BVector2f[] offset) {
		if (type != RECTANGLES || size.length != offset.length) {
			throw new RuntimeException("invalid argument");
		}
		// Each rectangle is centred on offset[i] with half extents size[i]; size (2,1) and offset
		// (3,0) give corners (5,1), (5,-1), (1,-1) and (1,1).
		BVector2f[][] vertices = new BVector2f[size.length][];
		for (int i = 0; i < size.length; i++) {
			vertices[i] =  new BVector2f[] {
					new BVector2f(  size[i].x + offset[i].x,  size[i].y + offset[i].y),
					new BVector2f(  size[i].x + offset[i].x, -size[i].y + offset[i].y),
					new BVector2f( -size[i].x + offset[i].x, -size[i].y + offset[i].y),
					new BVector2f( -size[i].x + offset[i].x,  size[i].y + offset[i].y)
				};
		}
		setVertices(vertices);
		this.type = type;
		this.size = size;
		this.offset = offset;
	}
	
	public BPolygon(BVector2f[][] vertices) {
		this.setVertices(vertices);
	}
	
	public BPolygon(BPolygon polygon) {
		// clone copies only the outer array, so the vertex rows, the vectors and the length, size
		// and offset arrays stay shared with the source polygon.
		BVector2f[][] vertices = polygon.getVertices().clone();
		this.setVertices(vertices);
		this.type = polygon.getType();
		this.width = polygon.getWidth();
		this.length = polygon.getLength();
		this.size = polygon.getSize();
		this.offset = polygon.getOffset();
	}
	
	
	public BVector2f[][] getVertices() {
		return vertices;
	}

	private void setVertices(BVector2f[][] vertices) {
		this.vertices = vertices;
		type = RAW;
	}
	
	public BVector2f[] getSize() {
		return size;
	}

	public byte getType() {
		return type;
	}

	public float getWidth() {
		return width;
	}

	public BVector2f[] getOffset() {
		return offset;
	}

	public float[] getLength() {
		return length;
	}

}
