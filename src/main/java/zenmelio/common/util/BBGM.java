/*
 * Plays MIDI background music picked at random from a BGMBundle, and when a piece ends it picks
 * and starts another. setBGMEnable opens or closes the sequencer; while the sequencer is null,
 * play, stop and isRunning do nothing.
 */
package zenmelio.common.util;

import javax.sound.midi.ControllerEventListener;
import javax.sound.midi.InvalidMidiDataException;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;

/**
 * 再生管理クラス
 *
 * オーディオクラスのBGMを再生するクラス。
 * BGMBundleのmapに項目が格納されていない場合はBGMを再生しない。
 */
public class BBGM {

	/**
	 * 音を再生するためのクラスのインスタンス
	 */
	private Sequencer sequencer;
	
	/**
	 * BGMデータを格納するBGMBundleクラス
	 */
	private BGMBundle bgmBundle;
	
	/**
	 * 音楽のボリューム
	 */
	private float volume=0.4f;
	
	/**
	 * BBGMクラスのコンストラクタ
	 * 
	 * bgmがtrueならSequencerクラスをインスタンス化し、デバイスをオープンする
	 */
	public BBGM(boolean bgm) {
		setBGMEnable(bgm);
	}
	
	public void setBGMEnable(boolean bgm) {
		if (bgm) {
			// Enabling again while a sequencer is already open leaves it untouched.
			if (sequencer == null) {
				try {
					sequencer = MidiSystem.getSequencer();
					if (sequencer instanceof Synthesizer) {
						MidiChannel[] channels = ((Synthesizer)sequencer).getChannels();
						int n = channels.length;
						for (int i = 0; i < n; i++) {
							// Controller 7 is channel volume; with volume 0.4 each channel starts
							// at (int)(0.4 * 127) = 50.
							channels[i].controlChange(7, (int)(volume * 127.0));
						}
						sequencer.addControllerEventListener(
							new ControllerEventListener() {
								public void controlChange(ShortMessage message) {
									MidiChannel ch =
										((Synthesizer)sequencer).getChannels()[message.getChannel()];
									// Rescales each channel volume change by volume, so a channel
									// whose controller 7 reads 100 is set to 40.
									ch.controlChange(7, (int)(volume * ch.getController(7)));
								}
							}, new int[] { 7 }
						);
					}
				
					MetaEventListener mel = new MetaEventListener() {
						public void meta(MetaMessage meta) {
							// Meta type 47 is the MIDI end-of-track message, so each finished
							// piece is followed by a new random one.
							if (meta.getType() == 47) {
								BBGM.this.play(); // 次の曲を再生する
							}
						}
					};
					sequencer.addMetaEventListener(mel);
					sequencer.open();
				}
				catch(MidiUnavailableException e) {
					e.printStackTrace();
					// On failure the sequencer stays null and music is silently disabled.
					sequencer = null;
				}
			}
		}
		else {
			if (sequencer != null) {
				sequencer.close();
			}
			sequencer = null;
		}
	}

	/**
	 * ランダムにBGMを再生する
	 */
	public void play() {
		if (sequencer == null || bgmBundle == null) {
			return;
		}
		try {
			Sequence seq = bgmBundle.getRandom();
			if (seq != null) {
				// Stopping before setSequence replaces whatever is playing; an empty bundle leaves
				// the current piece running.
				sequencer.stop();
				sequencer.setSequence(seq);
				sequencer.start();
			}
		}
		catch(InvalidMidiDataException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * BGMを停止
	 */
	public void stop() {
		if(sequencer == null) {
			return;
		}
		sequencer.stop();
	}
	
	/**
	 * BGMが再生されているかを取得する
	 * @return　true:再生中, false:停止中またはプレイヤがない
	 */
	public boolean isRunning() {
		if(sequencer == null) {
			return false;
		}
		return sequencer.isRunning();
	}
	
	/**
	 * BGMBundleを取得する
	 */
	public BGMBundle getBgmBundle() {
		return bgmBundle;
	}
	
	/**
	 * BGMBundleを設置する
	 */
	public void setBgmBundle(BGMBundle bgmBundle) {
		this.bgmBundle = bgmBundle;
	}
}
