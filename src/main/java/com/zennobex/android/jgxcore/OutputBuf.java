/*
 * Builds a byte buffer with numbers in little-endian order. Each value is byte-swapped before
 * DataOutputStream writes it big-endian, so WriteInt(0x01020304) emits 04 03 02 01. Strings carry
 * an int length prefix.
 */
package com.zennobex.android.jgxcore;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class OutputBuf
{
	private ByteArrayOutputStream	iOutByteBuf = new ByteArrayOutputStream();
	private DataOutputStream		iOutBuf = new DataOutputStream(iOutByteBuf);

	public int Size()
	{
		return iOutByteBuf.size();
		}

	public byte[] ToByteArray()
	{
		return iOutByteBuf.toByteArray();
		}

	public void Reset()
	{
		iOutByteBuf.reset();
		}

	public void Write(byte[] b) throws IOException
	{
		iOutBuf.write(b);
		}

	public void Write(byte[] b, int offset, int len) throws IOException
	{
		iOutBuf.write(b, offset, len);
		}

	public void WriteLong(long value) throws IOException
        {
		iOutBuf.writeLong(value);
		}

	public void WriteInt(int value) throws IOException 
	{
		// The byte swap reverses the four bytes so the big-endian writeInt produces little-endian
		// output.
		value =  	(value<<24) | ((value << 8) & 0x00FF0000) | ((value >> 8) & 0x0000FF00) | ((value >> 24) & 0x000000FF); 
		iOutBuf.writeInt(value);
		}

	public void WriteUInt32(long value) throws IOException
	{
		value =   (value<<24) | ((value << 8) & 0x00FF0000L) | ((value >> 8) & 0x0000FF00L) | ((value >> 24) & 0x000000FFL); 
		iOutBuf.writeInt((int)value);
		}
	
	/**
	 * Only the low 16 bits are swapped, so 0x1234 is written as bytes 34 12.
	 */
	public void WriteShort(int value) throws IOException 
	{
		value = ((value<<8) & 0x0000FF00) | ((value >> 8) & 0x000000FF);
		iOutBuf.writeShort(value);
		}

	public void WriteChar(char value) throws IOException 
	{
		int tmp = ((value<<8) & 0x0000FF00) | ((value >> 8) & 0x000000FF);
		iOutBuf.writeShort(tmp);
		}

	/**
	 * Writes the char count, then each char as two little-endian bytes. An odd count adds one zero
	 * char, so "abc" takes 4 + 8 bytes and its text stays 4-byte aligned.
	 */
	public void WriteStr(String value) throws IOException 
	{
		int len = value.length();
		WriteInt(len);
		for (int i = 0; i < len; i++) {
			WriteChar(value.charAt(i));
			}
		if ((len & 0x01) != 0) {
			WriteChar((char) 0);
			}
		}

	/**
	 * The length prefix is the UTF-8 byte count; 0 marks an empty string and -1 marks null.
	 */
	public void WriteUTF8(String value) throws IOException 
	{
		if (null != value && value.length() > 0) 
	    	{
	    	byte[] buf = value.getBytes("UTF-8");
	    	WriteInt(buf.length);
	    		iOutBuf.write(buf);
			} 
		else if (null != value) {
	    	WriteInt(0);
			}
		else {
	    	WriteInt(-1);
			}	
		}

	public void close()
	{
		try {
			iOutByteBuf.close();
			iOutBuf.close();
			} 
		catch (Exception e) {
			}
		}
	}
