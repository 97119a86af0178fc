package com.zennobex.android.jgxcore;

/**
 * JSONHttpRequest的回调, 在发起请求的线程上调用
 */
public interface JSONHttpRequestListener {
	public void OnJSONRequestDone(JSONHttpRequestStub stub);

	/** errorcode: 服务器的HTTP状态码, 无应答或应答不是JSON时为-1 */
	public void OnJSONRequestError(JSONHttpRequestStub stub, int errorcode);

	public void OnJSONRequestCancel(JSONHttpRequestStub stub);
}
