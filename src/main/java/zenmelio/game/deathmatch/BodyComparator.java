/*
 * Comparator that puts fire bodies first and bombs last, with items that have state 32 before the
 * remaining bodies and items without it after them. Any other pair is ordered by ascending y.
 */
package zenmelio.game.deathmatch;

import zenmelio.common.Body;

import java.util.Comparator;

public class BodyComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		Body b1 = (Body)o1;
		Body b2 = (Body)o2;

		if(b1.equals(b2)) {
			return 0;
		}else if(b1.getType() == BStageDeathMatch.FIRE1 && b2.getType() != BStageDeathMatch.FIRE1) {
			return -1;
		}else if(b1.getType() != BStageDeathMatch.FIRE1 && b2.getType() == BStageDeathMatch.FIRE1) {
			return 1;
		}else if(b1.getType() == BStageDeathMatch.BOM1 && b2.getType() != BStageDeathMatch.BOM1) {
			return 1;
		}else if(b1.getType() != BStageDeathMatch.BOM1 && b2.getType() == BStageDeathMatch.BOM1) {
			return -1;
		}else if(b1.getType() == BStageDeathMatch.ITEM && b2.getType() != BStageDeathMatch.ITEM) {
			if(b1.isState(32)) {
				return -1;
			}else{
				return 1;
			}
		}else if(b1.getType() != BStageDeathMatch.ITEM && b2.getType() == BStageDeathMatch.ITEM) {
			if(b2.isState(32)) {
				return 1;
			}else{
				return -1;
			}
		}else{
			// Same-category bodies go by ascending y, with hashCode difference breaking ties.
			if(b1.getPosition().y > b2.getPosition().y) {
				return 1;
			}else if(b1.getPosition().y < b2.getPosition().y) {
				return -1;
			}else{
				return b1.hashCode() - b2.hashCode();
			}
		}
	}
}
