/*
 * Wraps an input stream and counts the bytes read through it, for callers to read and reset.
 */
package zenmelio.common.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * インプットストリームの受信バイト数を計測可能にするためのストリーム
 */
public class MesureInputStream extends InputStream {
	private int receive = 0;
	private InputStream in;
	
	public MesureInputStream(InputStream in) {
		this.in = in;
	}

	public int read() throws IOException {
		int b;
		synchronized (in) {
			b = in.read();
		}
		// End of stream is not counted; bulk reads from InputStream's default methods arrive here
		// one byte at a time.
		if (b != -1) {
			synchronized (this) {
				receive++;
			}
		}
		return b;
	}

	public void resetReceive() {
		synchronized (this) {
			receive = 0;
		}
	}
	public int getReceive() {
		synchronized (this) {
			return receive;
		}
	}
}
