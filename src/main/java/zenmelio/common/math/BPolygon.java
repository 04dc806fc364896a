package zenmelio.common.math;

public class BPolygon {
	public static final byte NONE = 0x00;
	
	public static final byte RAW = 0x01;
	public static final byte SQUARE = 0x02;
	public static final byte DIAGONAL_SQUARE = 0x03;
	public static final byte RECTANGLES = 0x04;
	public static final byte CROSS = 0x05;
	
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
		BVector2f[] ship1 = new BVector2f[4];
		BVector2f[] ship2 = new BVector2f[4];
		
		ship1[0] = new BVector2f(width + length[0],          width);
		ship1[1] = new BVector2f(width + length[0],         -width);
		ship1[2] = new BVector2f(   -width - length[2],   -width);
		ship1[3] = new BVector2f(   -width - length[2],    width);
		
		ship2[0] = new BVector2f(width,          width + length[3]);
		ship2[1] = new BVector2f(width,         -width - length[1]);
		ship2[2] = new BVector2f(   -width,   -width - length[1]);
		ship2[3] = new BVector2f(   -width,    width + length[3]);
		
		setVertices(new BVector2f[][] { ship1, ship2 });
		this.type = type;
		this.width = width;
	}
	
	public BPolygon(byte type, BVector2f[] size, BVector2f[] offset) {
		if (type != RECTANGLES || size.length != offset.length) {
			throw new RuntimeException("invalid argument");
		}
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
		BVector2f[][] vertices = (BVector2f[][]) polygon.getVertices().clone();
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
