package zenmelio.common.math;

/**
 * Geometry on BPolygons: sets of convex parts given as offsets around a position.
 */
public class BMath {
	/**
	 * Overlap below this counts as touching
	 */
	private static final float EPSILON = 1e-4f;
	/**
	 * Speed below this counts as zero
	 */
	private static final float ZERO_SPEED = 1e-6f;

	/**
	 * Whether the two polygons overlap; edges that only touch do not count.
	 */
	public static boolean isIntersect(BVector2f pos1, BPolygon poly1, BVector2f pos2, BPolygon poly2) {
		BVector2f[][] parts1 = poly1.getVertices();
		BVector2f[][] parts2 = poly2.getVertices();
		for (int i = 0; i < parts1.length; i++) {
			for (int j = 0; j < parts2.length; j++) {
				if (isIntersect(pos1, parts1[i], pos2, parts2[j])) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The distance from start along the segment to the first point in the polygon, 0 if start is inside, NaN if none.
	 */
	public static float getClosestIntersection(BVector2f start, BVector2f end, BVector2f pos, BPolygon poly) {
		BVector2f d = new BVector2f(end);
		d.sub(start);
		float length = d.getLength();
		float closest = Float.NaN;
		BVector2f[][] parts = poly.getVertices();
		for (int i = 0; i < parts.length; i++) {
			// clip start + t * d (0 <= t <= 1) to the slabs of the part's edge normals
			float enter = 0;
			float exit = 1;
			BVector2f[] axes = getAxes(new BVector2f[][] { parts[i] });
			for (int k = 0; k < axes.length; k++) {
				float[] r = project(axes[k], pos, parts[i]);
				float s = BVector2f.getDot(axes[k], start);
				float v = BVector2f.getDot(axes[k], d);
				if (v == 0) {
					// parallel: a miss when outside the slab
					if (s < r[0] || s > r[1]) {
						exit = -1;
					}
				} else {
					float t1 = (r[0] - s) / v;
					float t2 = (r[1] - s) / v;
					enter = Math.max(enter, Math.min(t1, t2));
					exit = Math.min(exit, Math.max(t1, t2));
				}
			}
			if (enter <= exit && (Float.isNaN(closest) || enter * length < closest)) {
				closest = enter * length;
			}
		}
		return closest;
	}

	/**
	 * The seconds until the two moving polygons first touch, NaN if they never do.
	 * Sets n2 to the unit contact normal from body 1 into body 2 and n1 to the opposite.
	 */
	public static float nextCollidPoint(BVector2f n1, BVector2f n2,
			BVector2f pos1, BPolygon poly1, BVector2f vel1,
			BVector2f pos2, BPolygon poly2, BVector2f vel2) {
		// velocity of body 2 seen from body 1
		BVector2f vel = new BVector2f(vel2);
		vel.sub(vel1);
		float first = Float.NaN;
		BVector2f normal = new BVector2f();
		BVector2f[][] parts1 = poly1.getVertices();
		BVector2f[][] parts2 = poly2.getVertices();
		for (int i = 0; i < parts1.length; i++) {
			for (int j = 0; j < parts2.length; j++) {
				float t = sweep(normal, pos1, parts1[i], pos2, parts2[j], vel);
				if (!Float.isNaN(t) && (Float.isNaN(first) || t < first)) {
					first = t;
					n2.set(normal);
					n1.set(-normal.x, -normal.y);
				}
			}
		}
		return first;
	}

	/**
	 * Separating axis test of two parts
	 */
	private static boolean isIntersect(BVector2f pos1, BVector2f[] part1, BVector2f pos2, BVector2f[] part2) {
		BVector2f[] axes = getAxes(new BVector2f[][] { part1, part2 });
		for (int k = 0; k < axes.length; k++) {
			float[] r1 = project(axes[k], pos1, part1);
			float[] r2 = project(axes[k], pos2, part2);
			if (Math.max(r2[0] - r1[1], r1[0] - r2[1]) >= -EPSILON) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Swept separating axis test of two parts: the time of first contact, NaN if none.
	 * Sets normal to the axis of the latest entry, from part 1 into part 2.
	 */
	private static float sweep(BVector2f normal, BVector2f pos1, BVector2f[] part1,
			BVector2f pos2, BVector2f[] part2, BVector2f vel) {
		float entry = Float.NEGATIVE_INFINITY;
		float exit = Float.POSITIVE_INFINITY;
		BVector2f[] axes = getAxes(new BVector2f[][] { part1, part2 });
		for (int k = 0; k < axes.length; k++) {
			float[] r1 = project(axes[k], pos1, part1);
			float[] r2 = project(axes[k], pos2, part2);
			float v = BVector2f.getDot(axes[k], vel);
			// gap between the projections and the side of part 2
			float gap = Math.max(r2[0] - r1[1], r1[0] - r2[1]);
			float side = r2[0] - r1[1] > r1[0] - r2[1] ? 1 : -1;
			if (gap >= -EPSILON) {
				// apart or touching: no contact unless approaching (sliding gives none)
				if (v * side > -ZERO_SPEED) {
					return Float.NaN;
				}
			} else if (Math.abs(v) < ZERO_SPEED) {
				// overlapping on this axis all the time
				continue;
			}
			float t1 = (r1[0] - r2[1]) / v;
			float t2 = (r1[1] - r2[0]) / v;
			float in = Math.min(t1, t2);
			if (gap >= -EPSILON && in < 0) {
				in = 0;
			}
			if (in > entry) {
				entry = in;
				normal.set(axes[k].x * side, axes[k].y * side);
			}
			exit = Math.min(exit, Math.max(t1, t2));
		}
		return entry < exit && entry >= 0 ? entry : Float.NaN;
	}

	/**
	 * Unit normals of the parts' edges
	 */
	private static BVector2f[] getAxes(BVector2f[][] parts) {
		int n = 0;
		for (int i = 0; i < parts.length; i++) {
			n += parts[i].length;
		}
		BVector2f[] axes = new BVector2f[n];
		n = 0;
		for (int i = 0; i < parts.length; i++) {
			BVector2f[] p = parts[i];
			for (int j = 0; j < p.length; j++) {
				BVector2f next = p[(j + 1) % p.length];
				axes[n] = new BVector2f(p[j].y - next.y, next.x - p[j].x);
				axes[n++].normalize();
			}
		}
		return axes;
	}

	/**
	 * Projection { min, max } of a part at pos onto axis
	 */
	private static float[] project(BVector2f axis, BVector2f pos, BVector2f[] part) {
		float c = BVector2f.getDot(axis, pos);
		float min = Float.POSITIVE_INFINITY;
		float max = Float.NEGATIVE_INFINITY;
		for (int i = 0; i < part.length; i++) {
			float d = c + BVector2f.getDot(axis, part[i]);
			min = Math.min(min, d);
			max = Math.max(max, d);
		}
		return new float[] { min, max };
	}
}
