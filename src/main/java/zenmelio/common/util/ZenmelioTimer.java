/*
 * Background thread, started on construction, that advances a coarse clock by 30 after each 30 ms
 * sleep; an interrupt stops it.
 */
package zenmelio.common.util;

/**
 * 低精度ではあるが、一個のタイマーを提供するクラス
 */
class ZenmelioTimer extends Thread {
	private long currenttime = 0;
	
	ZenmelioTimer() {
		start();
	}
	
	public void run() {
		for (;;) {
			synchronized (this) {
				currenttime += 30;
			}
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				e.printStackTrace();
				return;
			}
		}
	}
	
	public long getCurrenttime() {
		synchronized (this) {
			return currenttime;
		}
	}
}
