/*
 * Test helper standing in for the system WebView's page loading (Robolectric's WebView loads no page):
 * postUrl posts the form to the page's server (a loopback stand-in) and shows its answer.
 */
package loopback;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class ShadowLoopbackWebView extends ShadowWebView {
	@RealObject
	private WebView mView;

	@Implementation
	protected void postUrl(String url, byte[] postData) {
		WebViewClient client = getWebViewClient();
		String page;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream os = conn.getOutputStream();
			os.write(postData);
			os.close();
			page = new String(conn.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			if (client != null) {
				client.onReceivedError(mView, WebViewClient.ERROR_CONNECT, e.toString(), url);
			}
			return;
		}
		mView.loadDataWithBaseURL(url, page, "text/html", "UTF-8", url);
		if (client != null) {
			client.onPageFinished(mView, url);
		}
	}
}
