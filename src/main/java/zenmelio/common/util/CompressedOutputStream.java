/*
 * Collects written bytes in memory, and on each flush deflates them as one complete stream and
 * sends it as a packet: a 4-byte big-endian length followed by the compressed bytes.
 * CompressedInputStream reads the same framing.
 */
package zenmelio.common.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.zip.Deflater;

/**
 * 圧縮通信のための圧縮アウトプットストリームのクラス
 */
public class CompressedOutputStream extends OutputStream {
	/** 圧縮クラス */
	private Deflater def;
	
	/** バイトを格納するストリーム */
	private ByteArrayOutputStream buf = new ByteArrayOutputStream();
	
	/**  送信用のアウトプットストリーム */
	private OutputStream out;
	
	/** 圧縮作業用のバイト配列 */
	byte[] bytebuf;
	
	/** 
	 * 圧縮データを作成するコンストラクタ（バッファサイズ 1024byte）
	 */
	public CompressedOutputStream(OutputStream out) {
		this.out = out;
		this.bytebuf = new byte[1024];
		this.def = new Deflater();
	}
	
	/**
	 * 圧縮データを作成するコンストラクタ
	 */
	public CompressedOutputStream(OutputStream out,int bufsize){
		this.out = out;
		this.bytebuf = new byte[bufsize];
		this.def = new Deflater();
	}
	
	/** 1byte をバッファに書き込む */
	public void write(int b) throws IOException {
		buf.write(b);
	}

	/** 
	 * バッファされたバイト列を圧縮し、
	 * 圧縮後のバイト長（4byte）に続けて圧縮データを out に書き込んでフラッシュする
	 */
	public void flush() throws IOException{
		// 確保したbyteバッファを圧縮
		byte[] org = buf.toByteArray(); // byteの配列を取得
		def.reset();
		def.setInput(org);
		def.finish();
		int s = def.deflate(bytebuf);
		byte[] wbuf;
		// Output that fits in bytebuf in one call is sent straight from it; larger output is
		// gathered in tout, and s sums all the chunks.
		if (def.finished()) {
			wbuf = bytebuf;
		} else {
			ByteArrayOutputStream tout = new ByteArrayOutputStream();
			tout.reset();
			tout.write(bytebuf,0,s);
			while (true) {
				int ds = def.deflate(bytebuf);
				s += ds;
				System.out.println(ds);
				tout.write(bytebuf, 0, ds);
				if (def.finished()) {
					break;
				}
			}
			wbuf = tout.toByteArray();
		}
		out.write((s >>> 24) & 0xff);
		out.write((s >>> 16) & 0xff);
		out.write((s >>>  8) & 0xff);
		out.write((s >>>  0) & 0xff);
		out.write(wbuf, 0, s);
		out.flush();
		// Cleared only after the packet is written, so a failing write keeps the bytes buffered; a
		// flush with nothing buffered still sends a small packet.
		buf.reset();
		super.flush();
	}

	/** 圧縮器を解放し、out を閉じる */
	public void close() throws IOException {
		// Bytes written since the last flush are not sent here.
		def.end();
		out.close();
	}
}
