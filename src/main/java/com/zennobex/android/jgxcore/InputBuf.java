package com.zennobex.android.jgxcore;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

// 读取OutputBuf写出的格式（整数为小端）
public class InputBuf
{
	private DataInputStream		iInBuf = null;

	public void SetBuf(byte[] buf)
	{
		iInBuf = new DataInputStream(new ByteArrayInputStream(null == buf ? new byte[0] : buf));
		}

	public int ReadInt() throws IOException
	{
		int value = iInBuf.readInt();
		return (value<<24) | ((value << 8) & 0x00FF0000) | ((value >> 8) & 0x0000FF00) | ((value >> 24) & 0x000000FF);
		}

	public String ReadUTF8() throws IOException
	{
		int len = ReadInt();
		if (len < 0) {
			return null;
			}
		byte[] buf = new byte[len];
		iInBuf.readFully(buf);
		return new String(buf, "UTF-8");
		}

	public void ReadData(byte[] data) throws IOException
	{
		iInBuf.readFully(data);
		}

	public void close()
	{
		try {
			iInBuf.close();
			}
		catch (Exception e) {
			}
		}
	}
