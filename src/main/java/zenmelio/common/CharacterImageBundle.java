/*
 * Maps a byte type to a CharacterImage through boxed Byte keys. put returns the image it replaced,
 * and get returns null for an unknown type.
 */
package zenmelio.common;

import java.util.HashMap;

public class CharacterImageBundle {
	private HashMap hashMap = new HashMap();
	
	public CharacterImage putCharacterImage(byte type, CharacterImage characterImage) {
		return (CharacterImage)hashMap.put(new Byte(type), characterImage);
	}
	public CharacterImage getCharacterImage(byte type) {
		return (CharacterImage)hashMap.get(new Byte(type));
	}
	
}
