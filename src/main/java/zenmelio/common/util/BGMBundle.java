/*
 * Stores MIDI sequences by byte kind and can pick any stored one at random, which BBGM uses to
 * choose the next piece.
 */
package zenmelio.common.util;

import java.util.HashMap;

import javax.sound.midi.Sequence;

/**
 * BGMBundleクラス
 * <BR>
 * BGMデータを種類ごとにmapに格納し、取り出す。
 */
public class BGMBundle {

	/**
	 * BGM情報を管理するmap
	 */
	private HashMap hashMap = new HashMap();
	
	/**
	 * BGM情報をmapに登録する
	 */
	public Sequence putBGM(byte type, Sequence bgmData) {
		return (Sequence)hashMap.put(new Byte(type), bgmData);
	}
	
	/**
	 * Sequence情報を取得
	 * @return  取得されたSequence
	 */
	public Sequence getBGM(byte type) {
		return (Sequence)hashMap.get(new Byte(type));
	}

	/**
	 * 登録されたBGMから無作為に一つを取得する。未登録ならnull
	 */
	public Sequence getRandom() {
		Object[] objs = hashMap.values().toArray();
		if (objs.length == 0) {
			return null;
		}
		// Math.random is below 1, so p stays in range; with 3 entries a draw of 0.7 gives index 2.
		int p = (int)(Math.random() * objs.length);
		return (Sequence)objs[p];
	}
}
