/*
 * Maps a byte sound kind to raw audio bytes; putting the same kind again replaces the earlier data
 * and returns it, otherwise the result is null.
 */
package zenmelio.common.util;

import java.util.HashMap;

public class AudioBundle {
	private HashMap hashMap = new HashMap();
	
	public byte[] putAudioData(byte type, byte[] audioData) {
		return (byte[])hashMap.put(new Byte(type), audioData);
	}
	public byte[] getAudioData(byte type) {
		return (byte[])hashMap.get(new Byte(type));
	}
	
}
