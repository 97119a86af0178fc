package com.zennobex.android.jgxcore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class JNIStream {
	private int pos = 0;
	private byte[] data = null;
	
	public JNIStream(JNIApp app, String file) {
		if (file.startsWith("res://")) {
			String filepath = "res/" + file.substring(6);
			InputStream is = null;

			try {
				is = app.mAssetManager.open(filepath);
			}
			catch (IOException e) {
				is = null;
			}

			if (is != null) {
				try {
					int count = 0;
					byte[] buf = new byte[256];
					ByteArrayOutputStream fs = new ByteArrayOutputStream();

					// Reads 256-byte chunks until end of stream (-1); a zero-length read just
					// loops again.
					while (true) {
						count = is.read(buf);
						if (count > 0) {
							fs.write(buf, 0, count);
						}

						if (count < 0) {
							break;
						}
					}

					data = fs.toByteArray();
					fs.close();
					is.close();
				}
				catch (IOException e) {
				}
			}
		}
		else {
			File f = new File(file);
			if (f.exists() && f.canRead()) {
				// The buffer is sized to the file length, cast to int.
				int len = (int)f.length();
				data = new byte[len];

				try {
					FileInputStream fs = new FileInputStream(f);
					fs.read(data);
					fs.close();
				}
				catch (Exception e) {
					data = null;
				}
			}
		}
	}

	public void close() {
		data = null;
	}
	
	/**
	 * Returns up to len bytes from pos and advances pos by the count. With 10 bytes, pos 8 and len
	 * 4, it returns 2 bytes and pos becomes 10. At the end it returns an empty array.
	 */
	public byte[] read(int len) {
		byte[] buf = null;
		
		if (data == null) {
			buf = null;
		}
		else {
			int reallen = data.length - pos;
			
			if (len <= reallen) {
				reallen = len;
			}
			
			buf = new byte[reallen];
			System.arraycopy(data, pos, buf, 0, reallen);
			pos += reallen;
		}
		
		return buf;
	}
	
	public int write(byte[] data) {
		return 0;
	}
	
	/**
	 * Mode 0 sets an absolute position, mode 1 moves relative to it, and mode 2 counts from the
	 * end. Other modes leave pos unchanged, and the result is always 0.
	 */
	public int seek(int offset, int mode) {
		switch (mode) {
			case 0:
				pos = offset;
				break;
			
			case 1:
				pos += offset;
				break;
				
			case 2:
				// With no data, the end counts as length 0.
				pos = ((data == null ) ? 0 : data.length) + offset;
				break;
		}
		
		return 0;
	}
	
	public int tell() {
		return pos;
	}
}
