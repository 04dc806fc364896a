/*
 * Wraps an output stream and counts each byte written through it, with a counter the caller can
 * reset.
 */
package zenmelio.common.util;

import java.io.IOException;
import java.io.OutputStream;

/**
 * アウトプットストリームの送信バイト数を計測可能にするためのストリーム
 */
public class MesureOutputStream extends OutputStream {
	private int send = 0;
	private OutputStream out;
	
	public MesureOutputStream(OutputStream out) {
		this.out = out;
	}

	public void write(int b) throws IOException {
		synchronized (this) {
			// Counted before the write, so a byte whose write throws is still counted.
			send++;
		}
		synchronized (out) {
			out.write(b);
		}
	}

	public void flush() throws IOException {
		synchronized (out) {
			out.flush();
		}
	}

	public void resetSend() {
		synchronized (this) {
			send = 0;
		}
	}
	public int getSend() {
		synchronized (this) {
			return send;
		}
	}
}
