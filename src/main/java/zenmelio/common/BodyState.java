package zenmelio.common;

/**
 * プレイヤーの状態
 * A player's name, score and other information, as a server reports it.
 *
 */
public class BodyState {
	private String name;
	private int score;
	private String misc;

	/**
	 * The values are kept as given; a null name or misc stays null.
	 */
	public BodyState(String name, int score, String misc){
		this.name = name;
		this.score = score;
		this.misc = misc;
	}

	public String getName() {
		return name;
	}

	public int getScore() {
		return score;
	}

	public String getMisc() {
		return misc;
	}
}
