package zenmelio.game.deathmatch;

import zenmelio.common.Body;

import java.util.Comparator;

public class BodyComparator implements Comparator {
	public int compare(Object o1, Object o2) {
		Body b1 = (Body)o1;
		Body b2 = (Body)o2;

		if(b1.equals(b2)) {
			return 0;
		}else if(b1.getType() == 4 && b2.getType() != 4) {
			return -1;
		}else if(b1.getType() != 4 && b2.getType() == 4) {
			return 1;
		}else if(b1.getType() == 3 && b2.getType() != 3) {
			return 1;
		}else if(b1.getType() != 3 && b2.getType() == 3) {
			return -1;
		}else if(b1.getType() == 5 && b2.getType() != 5) {
			if(b1.isState(32)) {
				return -1;
			}else{
				return 1;
			}
		}else if(b1.getType() != 5 && b2.getType() == 5) {
			if(b2.isState(32)) {
				return 1;
			}else{
				return -1;
			}
		}else{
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
