/*
 * Mutable 2D float vector whose arithmetic methods change the receiver in place and return
 * nothing, while the dot product and distance helpers are static and leave their arguments
 * untouched.
 */
package zenmelio.common.math;

/**
 * 単精度 2 次元ベクトル
 */
public class BVector2f {
	/**
	 * x 方向の実数成分
	 */
	public float x = 0f;
	/**
	 * y 方向の実数成分
	 */
	public float y = 0f;
	
	/**
	 * 2 次元ベクトルを構築する
	 */
	public BVector2f() {
	}
	
	/**
	 * 2 次元ベクトルを指定した成分とともに構築する
	 * @param x x 方向の実数成分
	 * @param y y 方向の実数成分
	 */
	public BVector2f(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * 与えた 2 次元ベクトルの複製として 2 次元ベクトルを構築する
	 */
	public BVector2f(BVector2f v) {
		this.set(v);
	}
	
	// ベクトルの設定
	
	/**
	 * 2 次元ベクトルの各成分を与えられた値に設定する
	 */
	public void set(float x, float y) {
		this.x = x;
		this.y = y;
	}
	
	/**
	 * 2 次元ベクトルの各成分を与えられた 2 次元ベクトルと等しい値に設定する
	 */
	public void set(BVector2f v) {
		this.x = v.x;
		this.y = v.y;
	}
	
	/**
	 * 2 次元ベクトルの各成分をこのベクトルを格納する 2 次元ベクトルに設定する
	 */
	public void get(BVector2f v) {
		// Copies this vector into the argument, the reverse direction of set.
		v.x = this.x;
		v.y = this.y;
	}
	
	// 四則演算
	
	/**
	 * 2 次元ベクトルの各成分に実数をかけて自身に保持する
	 */
	public void scale(float scale) {
		this.x *= scale;
		this.y *= scale;
	}
	
	/**
	 * 2 次元ベクトルを自身に加える
	 */
	public void add(BVector2f v) {
		this.x += v.x;
		this.y += v.y;
	}
	
	/**
	 * 2 次元ベクトルを実数倍して自身に加える
	 */
	public void scaleAdd(float d, BVector2f v) {
		this.x += v.x * d;
		this.y += v.y * d;
	}
	
	/**
	 * 2 次元ベクトルを自身から減ずる
	 */
	public void sub(BVector2f v) {
		this.x -= v.x;
		this.y -= v.y;
	}
	
	/**
	 * 2 次元ベクトルの各成分を自身にかける
	 */
	public void mul(BVector2f v) {
		// Component-wise product, not a dot product: (2,3) times (4,5) gives (8,15).
		this.x *= v.x;
		this.y *= v.y;
	}
	
	/**
	 * 2 つの 2 次元ベクトルの内積を返す
	 */
	public static float getDot(BVector2f a, BVector2f b) {
		return a.x * b.x + a.y * b.y;
	}

	/**
	 * 2 点間の距離を得る
	 */
	public static float getDistance(BVector2f a, BVector2f b) {
		// Euclidean distance between the two points; for (0,0) and (3,4) it is 5.
		return (float)Math.sqrt((a.x - b.x) * (a.x - b.x) + (a.y - b.y) * (a.y - b.y));
	}

	// 諸パラメータの取得

	/**
	 * 2 次元ベクトルの大きさを得る
	 */
	public float getLength() {
		float d = (float)Math.sqrt(x * x + y * y);
		return d;
	}
	
	/**
	 * 2 次元ベクトルを正規化する
	 */
	public void normalize() {
		float d = (float)Math.sqrt(x * x + y * y);
		// A zero-length vector is left unchanged instead of being divided by zero.
		if (d > 0) {
			x /= d;
			y /= d;
		}
	}
	
	/**
	 * 2 次元ベクトルのデバッグ用文字情報を得る
	 */
	public String toString() {
		return "( " + x + ", " + y + ")";
	}
	
	/**
	 * 与えられたオブジェクトが設定されている各成分と等しいかどうか
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof BVector2f)) {
			return false;
		}
		BVector2f v = (BVector2f)obj;
		// Exact float comparison: 0.0 and -0.0 compare equal, and a vector holding NaN is never
		// equal to itself.
		return this.x == v.x && this.y == v.y;
	}
}
