package com.zennobex.android.jgxcore;

// JNIHttpHub的回调：OnHttpOpen在发送前调用，其余在引擎线程的Update中调用
public interface JNIHttpListener {
	public int OnHttpOpen(JNIHttpStub stub);

	public int OnHttpDone(JNIHttpStub stub);

	public int OnHttpError(JNIHttpStub stub);

	public int OnHttpCancel(JNIHttpStub stub);
}
