/*
 * Collects pick hits in the order they were added. The raw iterator hands back untyped objects,
 * each one a BPickIntersection because that is all add accepts.
 */
package zenmelio.common;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * The bodies that a pick found.
 */
public class BPickResult {
	private ArrayList intersections = new ArrayList();

	public void addBPickIntersection(BPickIntersection pi) {
		intersections.add(pi);
	}

	public Iterator getBPickIntersections() {
		return intersections.iterator();
	}

	public int getSize() {
		return intersections.size();
	}
}
