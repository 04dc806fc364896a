/*
 * Holds one pick hit. The distance and body are fixed at construction, while the two normals start
 * as null and are filled in later through their setters, so readers must allow for null.
 */
package zenmelio.common;

import zenmelio.common.math.BVector2f;

/**
 * A body found by a pick, with its distance and the contact normals.
 */
public class BPickIntersection {
	private float distance;
	private Body body;
	private BVector2f normal1;
	private BVector2f normal2;

	public BPickIntersection(float distance, Body body) {
		this.distance = distance;
		this.body = body;
	}

	public float getDistance() {
		return distance;
	}

	public Body getBody() {
		return body;
	}

	public BVector2f getNormal1() {
		return normal1;
	}

	public void setNormal1(BVector2f normal1) {
		this.normal1 = normal1;
	}

	public BVector2f getNormal2() {
		return normal2;
	}

	public void setNormal2(BVector2f normal2) {
		this.normal2 = normal2;
	}
}
