/*
 * Reads length-prefixed deflate packets, in the framing CompressedOutputStream writes, and returns
 * the inflated bytes one at a time. read drains buf_out and calls fill when it is empty. fill
 * reads a new packet only after the previous one is fully inflated, so one packet can yield
 * several buffer loads.
 */
package zenmelio.common.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

/** 
 * 圧縮通信のための圧縮されたデータを読み込むストリーム
 */
public class CompressedInputStream extends InputStream {

	/** 圧縮データの読み込み元のストリーム */
	private InputStream in;
	/** 解凍器 */
	private Inflater inf = new Inflater();
	/** 圧縮データ */
	private ByteArrayOutputStream buf_in = new ByteArrayOutputStream();
	/** 解凍データ */
	private ByteArrayInputStream buf_out = new ByteArrayInputStream(new byte[0]);
	/** バイトバッファ */
	private byte[] bytebuf;
	/** 解凍途中のパケットがあるかどうか */
	private boolean inflating = false;

	
	/** 
	 * インプットストリームのコンストラクタ（バッファサイズ 1024byte）
	 */
	public CompressedInputStream(InputStream in) {
		this.in = in;
		bytebuf = new byte[1024];
	}

	/**
	 * インプットストリームのコンストラクタ
	 */
	public CompressedInputStream(InputStream in,int bufsize) {
		this.in = in;
		bytebuf = new byte[bufsize];
	}

	/** 
	 * データを読み込む
	 */
	public int read() throws IOException {
		int r = buf_out.read();
		// Loops because a fill may yield zero bytes, and keeps filling until data appears or an
		// exception is thrown.
		while (r == -1) {
			fill();
			r = buf_out.read();
		}
		return r;
	}

	/** 
	 * 解凍途中のパケットがなければ長さ付きの圧縮パケットを一つ読み込み、
	 * 解凍データをバッファサイズ分ずつ埋める
	 */
	private void fill() throws IOException {
		if (!inflating) {
			readPacket();
		}
		try {
			int ds = inf.inflate(bytebuf);
			// Stays true only while the inflater still has output for the current packet; 2500
			// inflated bytes with a 1024-byte buffer come out as 1024, 1024 and 452 over three
			// fills.
			inflating = !(inf.needsInput() || inf.finished() || inf.needsDictionary());
			buf_out = new ByteArrayInputStream(bytebuf, 0, ds);
		} catch (DataFormatException e) {
			inflating = false;
			throw new IOException(e.getMessage());
		}
	}

	/** 
	 * 長さ付きの圧縮パケットを一つ読み込み、解凍器に設定する
	 */
	private void readPacket() throws IOException {
		int ch1 = in.read();
		int ch2 = in.read();
		int ch3 = in.read();
		int ch4 = in.read();
		// A -1 from any of the four reads makes the OR negative.
		if (0 > (ch1 | ch2 | ch3 | ch4)) {
			throw new EOFException();
		}
		int s = (ch1 << 24) + (ch2 << 16) + (ch3 <<  8) + (ch4 <<  0);

		// サイズチェック
		if (s >= bytebuf.length) {
			throw new IOException("Too big packet");
		}
		buf_in.reset();
		for (int i = 0; i < s; i++) {
			int b = in.read();
			if (b < 0) {
				throw new EOFException();
			}
			buf_in.write(b);
		}
		byte[] bs = buf_in.toByteArray();
		inf.reset();
		inf.setInput(bs);
	}

	/**
	 * 解凍器を解放する。元のストリームは閉じない（呼び出し側がソケットごと閉じる）
	 */
	public void close() {
		inf.end();
	}
}
