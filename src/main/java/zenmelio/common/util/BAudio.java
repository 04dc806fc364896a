/*
 * Plays short sounds through a fixed pool of audio output lines, each driven by its own Player
 * thread. setLineNum opens the lines in the format of the classpath resource sound0.wav, and
 * setAudioBundle supplies sound data by kind. play hands the data to the first idle Player, which
 * waits the given delay, writes the bytes and drains the line. destroyLines tells every Player to
 * stop, and each thread then closes its own line.
 */
package zenmelio.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.UnsupportedAudioFileException;

/**
 * サウンド再生を実現するユーティリティクラス
 */
public class BAudio {
	private AudioBundle audioBundle;
	private Player[] player;
	private int next = 0;
	
	public BAudio() {
		
	}
	
	public BAudio(int lineNum) {
		setLineNum(lineNum);
	}
	
	public void setLineNum(int lineNum) {
		// Asking for the current count keeps the open lines; any other count tears them down and
		// opens new ones.
		if (player != null && player.length == lineNum) {
			return;
		}
		
		destroyLines();

		try {
			// Every line is opened with this file's format, so sound data passed to play is
			// written raw and must already be in that format.
			URL url = this.getClass().getClassLoader().getResource("sound0.wav");
			AudioFileFormat fileFormat = AudioSystem.getAudioFileFormat(url);
			AudioFormat format = fileFormat.getFormat();
			DataLine.Info dataInfo = new DataLine.Info(SourceDataLine.class, format);
			
			destroyLines();
			
			this.player = new Player[lineNum];
			for (int i = 0; i < lineNum; i++) {
				SourceDataLine line = (SourceDataLine)AudioSystem.getLine(dataInfo);
				line.open(format);
				line.start();
				player[i] = new Player(line);
				player[i].start();
			}
			
			next = 0;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while opening leaves player null, which turns play into a no-op.
			destroyLines();
			return;
		}
	}
	
	public void destroyLines() {
		if (player == null) {
			return;
		}
		for (int i = 0; i < player.length; i++) {
			if (player[i] != null)
				player[i].destroy();
		}
		player = null;
	}
	
	public static byte[] loadAudioFile(URL url) {
		try {
			byte[] bs;
			ByteArrayOutputStream bao = new ByteArrayOutputStream(1024);
			AudioInputStream ais = AudioSystem.getAudioInputStream(url);
			
			try {
				// The frame count sizes only the read chunk; the bytes are gathered in bao, so the
				// result's length is whatever the stream yields.
				bs = new byte[(int)ais.getFrameLength()];
				for (;;) {
					int s = ais.read(bs);
					if (s == -1) {
						break;
					}
					bao.write(bs,0,s);
				}
				bs = bao.toByteArray();
			} finally {
				ais.close();
			}
			bao.close();
			return bs;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (UnsupportedAudioFileException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public void play(byte type, int rag) {
		if (player == null || audioBundle == null) {
			return;
		}
		byte[] soundData = audioBundle.getAudioData(type);
		if (soundData == null) {
			return;
		}
		// If every Player is busy the sound is dropped, not queued.
		for (int i = 0; i < player.length; i++) {
			if (player[i].isActive() == false) {
				player[i].playSound(rag, soundData);
				break;
			}
		}
	}
	
	class Player extends Thread {
		private SourceDataLine line;
		private int sound = 0;
		private int rag = 0;
		/**
		 * Starts true so play skips a Player until its thread has reached the wait inside run.
		 */
		private boolean active = true;
		private boolean destroy = false;
		
		private byte[] soundData;
		private byte[] cleaner;
		
		Player(SourceDataLine line) {
			super("Sound Thread");
			setPriority(MIN_PRIORITY);

			this.line = line;
			// The line is already open and started, so available reports its whole empty buffer;
			// these zero bytes serve as silence after each sound.
			cleaner = new byte[line.available()];
			for (int i = 0; i < cleaner.length; i++) {
				cleaner[i] = 0x00;
			}
		}
		
		public boolean isActive() {
			synchronized (this) {
				return active;
			}
		}
		
		public void playSound(int rag, byte[] soundData) {
			if (soundData == null) {
				throw new NullPointerException();
			}
			synchronized (this) {
				this.soundData = soundData;
				this.rag = rag;
				this.active = true;
				this.notify();
			}
		}

		public void run() {
			for (;;) {
				synchronized (this) {
					try {
						active = false;
						if (destroy) {
							break;
						}
						this.wait();
						
						if (destroy) {
							break;
						}
						if (sound < 0) {
							continue;
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						continue;
					}
				}
				try {
					// rag is the delay in milliseconds before the sound starts.
					Thread.sleep(rag);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				line.flush();
				byte[] bs = soundData;
				line.start();
				line.write(bs, 0, bs.length);
				// Writes silence into whatever buffer space is free after the sound, and drain
				// then waits until all of it has played.
				int avail = line.available();
				line.write(cleaner, 0, avail);
				line.drain();
				line.stop();
			}
			// Reached only once destroy has been set.
			line.close();
		}
		
		public void destroy() {
			synchronized (this) {
				destroy = true;
				this.notify();
			}
		}
	}

	public AudioBundle getAudioBundle() {
		return audioBundle;
	}

	public void setAudioBundle(AudioBundle audioBundle) {
		this.audioBundle = audioBundle;
	}
}
