/*
 * Runs BBGM against a MIDI output that discards every message, so the test needs no sound
 * hardware. Before the class runs, a system property points the Java Sound default receiver at the
 * NullReceiverProvider device, named as provider class, '#', device name. After the class the
 * property is cleared, so later tests get the system default. The test checks that play does
 * nothing while music is disabled, that it starts once music is enabled, and that disabling it
 * stops it with no further call.
 */
package zenmelio.common.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** BBGM, the background music, on a MIDI receiver that drops what it gets (a machine may have no sound). */
public class BBGMTest {
	/** The receiver device, registered in META-INF/services of the tests */
	public static class NullReceiverProvider extends MidiDeviceProvider {
		/**
		 * MidiDevice.Info has only a protected constructor, hence the empty subclass; its name
		 * must match the text after '#' in the property.
		 */
		static final MidiDevice.Info INFO = new MidiDevice.Info("Null receiver", "test", "drops MIDI", "1") {
		};

		public MidiDevice.Info[] getDeviceInfo() {
			return new MidiDevice.Info[] { INFO };
		}

		/**
		 * Ignores the requested info and builds a new device on each call; -1 receivers means any
		 * number, and 0 transmitters means none, so getTransmitter throws.
		 */
		public MidiDevice getDevice(MidiDevice.Info info) {
			return new MidiDevice() {
				public MidiDevice.Info getDeviceInfo() { return INFO; }
				public void open() {}
				public void close() {}
				public boolean isOpen() { return true; }
				public long getMicrosecondPosition() { return -1; }
				public int getMaxReceivers() { return -1; }
				public int getMaxTransmitters() { return 0; }
				public Receiver getReceiver() {
					return new Receiver() {
						public void send(MidiMessage message, long timeStamp) {}
						public void close() {}
					};
				}
				public List<Receiver> getReceivers() { return Collections.emptyList(); }
				public Transmitter getTransmitter() { throw new UnsupportedOperationException(); }
				public List<Transmitter> getTransmitters() { return Collections.emptyList(); }
			};
		}
	}

	@BeforeClass
	public static void useNullReceiver() {
		System.setProperty("javax.sound.midi.Receiver", NullReceiverProvider.class.getName() + "#Null receiver");
	}

	@AfterClass
	public static void clear() {
		System.clearProperty("javax.sound.midi.Receiver");
	}

	@Test
	public void bgmOffPlaysNothingUntilEnabled() throws Exception {
		Sequence seq = new Sequence(Sequence.PPQ, 24);
		// One note at tick 24000 with 24 ticks per quarter note gives 1000 quarter notes, so the
		// sequence is long enough to still run at the checks.
		seq.createTrack().add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, 60, 0), 24000));
		BGMBundle bundle = new BGMBundle();
		bundle.putBGM((byte) 0, seq);
		// music off in the configuration
		BBGM bgm = new BBGM(false);
		bgm.setBgmBundle(bundle);
		bgm.play();
		assertFalse(bgm.isRunning());
		bgm.setBGMEnable(true);
		bgm.play();
		assertTrue(bgm.isRunning());
		bgm.setBGMEnable(false);
		assertFalse(bgm.isRunning());
	}
}
