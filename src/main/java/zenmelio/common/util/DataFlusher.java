/*
 * Queues byte arrays from any thread and writes them in order to one stream on this thread, which
 * the caller must start. sendPacket adds under the buf lock and wakes the thread, and dispose
 * stops new packets from being accepted. run exits once the queue is empty after dispose, or when
 * a write fails, and then calls afterStop.
 */
package zenmelio.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * 登録されたバイト配列を別スレッドで順に送信するクラス
 */
public class DataFlusher extends Thread {

	/** 送信先のアウトプットストリーム */
	private OutputStream out;

	/** 送信待ちのバイト配列を格納する ArrayList */
	private ArrayList buf = new ArrayList();
	
	/** 送信を受け付けているかどうか */
	private boolean goflag = true;

	/** コンストラクタ（スレッド名と優先度を指定） */
	public DataFlusher(String name, OutputStream out, int priority) {
		super(name);
		setPriority(priority);
		this.out = out;
	}

	/** コンストラクタ（スレッド名を指定） */
	public DataFlusher(String name, OutputStream out) {
		super(name);
		this.out = out;
	}

	/** コンストラクタ */
	public DataFlusher(OutputStream out) {
		this.out = out;
	}

	/** 
	 * 送信待ちのバイト配列を順に送信し、待ちがなくなった時点でフラッシュする
	 */
	public void run() {
		try {
			for (;;) {
				int n;
				byte[] bs;

				synchronized (buf) {
					n = buf.size();
					if (n == 0) {
						if (!goflag) {
							break;
						}
						try {
							buf.wait();
						} catch (InterruptedException ex) {
							ex.printStackTrace();
						}
						continue;
					}
					// n becomes the count left after this removal, so three queued packets are
					// written back to back with one flush after the third.
					n--;
					bs = (byte[]) buf.remove(0);
				}

				out.write(bs);

				if (n == 0) {
					out.flush();
				}
			}
		} catch (IOException e) {
			// 送信に失敗した場合は送信を終了する
		}
		afterStop();
	}

	/** 
	 * 指定したデータを送信待ちに登録する。送信を受け付けていない場合は破棄する
	 */
	public void sendPacket(byte[] packet) {
		if (packet == null) {
			throw new NullPointerException();
		}

		synchronized (buf) {
			// After dispose the packet is dropped without error.
			if (goflag) {
				buf.add(packet);
				buf.notify();
			}
		}
	}

	/**
	 * 送信の受け付けを終了する。送信待ちのデータを送信し終えるとスレッドは終了する
	 */
	public void dispose() {
		synchronized (buf) {
			goflag = false;
			buf.notify();
		}
	}

	/** 送信スレッドの終了時に呼び出される */
	public void afterStop() {

	}
	/** 
	 * DataFlusherが止まるまで待つ
	 */
	public void waitForStop() {
		try {
			// An interrupt ends the wait early and is ignored.
			join();
		} catch (InterruptedException e) {

		}

	}
}
