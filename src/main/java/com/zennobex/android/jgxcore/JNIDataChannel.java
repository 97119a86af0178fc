package com.zennobex.android.jgxcore;

// 引擎数据通道：保存引擎一侧的对象
public class JNIDataChannel {
	public int iCObject = 0;

	public JNIDataChannel(int cobj) {
		iCObject = cobj;
	}
}
