package com.zennobex.android.jgxcore;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

// HTTP请求中心：request()的请求在下一次Update()时交给工作线程（之前还可以setMethod），
// 完成的请求在引擎线程的Update()中交给各自的监听者
public class JNIHttpHub {
	// 主机名 -> config.xml中hosts给出的地址
	public Hashtable<String, String> htHostTable = new Hashtable<String, String>();
	public Proxy mProxy = null;

	private Vector<JNIHttpStub> vNew = new Vector<JNIHttpStub>();
	private Vector<JNIHttpStub> vQueue = new Vector<JNIHttpStub>();
	private Vector<JNIHttpStub> vDone = new Vector<JNIHttpStub>();
	private Vector<Thread> vThreads = new Vector<Thread>();
	private boolean bRunning = false;

	public JNIHttpHub(JNIApp app) {
	}

	public void initThread(int n) {
		bRunning = true;
		for (int i = 0; i < n; i++) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					JNIHttpStub stub;
					while (null != (stub = take())) {
						stub.send();
						vDone.addElement(stub);
					}
				}
			}, "JNIHttpHub" + i);
			thread.setDaemon(true);
			vThreads.addElement(thread);
			thread.start();
		}
	}

	public void freeThreads() {
		synchronized (vQueue) {
			bRunning = false;
			vQueue.removeAllElements();
			vQueue.notifyAll();
		}
		vThreads.removeAllElements();
		vNew.removeAllElements();
		vDone.removeAllElements();
	}

	// 取优先级最高的请求
	private JNIHttpStub take() {
		synchronized (vQueue) {
			while (bRunning && vQueue.isEmpty()) {
				try {
					vQueue.wait();
				} catch (InterruptedException e) {
					return null;
				}
			}
			if (!bRunning) {
				return null;
			}
			JNIHttpStub best = vQueue.elementAt(0);
			for (int i = 1; i < vQueue.size(); i++) {
				if (vQueue.elementAt(i).getPriority() > best.getPriority()) {
					best = vQueue.elementAt(i);
				}
			}
			vQueue.removeElement(best);
			return best;
		}
	}

	public void Update() {
		synchronized (vQueue) {
			vQueue.addAll(vNew);
			vNew.removeAllElements();
			vQueue.notifyAll();
		}
		while (!vDone.isEmpty()) {
			JNIHttpStub stub = vDone.remove(0);
			stub.finish();
		}
	}

	void cancel(JNIHttpStub stub) {
		boolean waiting;
		synchronized (vQueue) {
			waiting = vNew.removeElement(stub) | vQueue.removeElement(stub);
		}
		if (waiting) {
			vDone.addElement(stub);
		}
	}

	// JNIFileLoader的请求：cachetime>0时带If-Modified-Since
	public JNIHttpStub request(String url, JNIHttpListener listener, long cachetime, boolean async, int priority) {
		JNIHttpStub stub = new JNIHttpStub(this, url, listener, cachetime, priority);
		if (async) {
			vNew.addElement(stub);
		} else {
			stub.send();
			stub.finish();
		}
		return stub;
	}

	// 引擎的请求（JNIApp.httpRequest）：引擎读取返回的stub，getStatusCode()非0即完成
	public Object request(String url, int htflag, int async, int timeout, int cacheflag) {
		JNIHttpStub stub = new JNIHttpStub(this, url, null, 0, 0);
		stub.iTimeout = timeout;
		if (0 != async) {
			vNew.addElement(stub);
		} else {
			stub.send();
		}
		return stub;
	}

	// "host:port"，空则不用代理
	public void setProxy(String proxy) {
		mProxy = null;
		if (null != proxy && proxy.length() > 0) {
			int pos = proxy.lastIndexOf(':');
			String host = pos < 0 ? proxy : proxy.substring(0, pos);
			int port = pos < 0 ? 80 : Integer.parseInt(proxy.substring(pos + 1));
			mProxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
		}
	}

	URL mapHost(URL url) throws Exception {
		String addr = htHostTable.get(url.getHost());
		if (null == addr) {
			return url;
		}
		if (addr.indexOf(':') < 0 && url.getPort() >= 0) {
			addr = addr + ":" + url.getPort();
		}
		return new URL(url.getProtocol() + "://" + addr + url.getFile());
	}
}
