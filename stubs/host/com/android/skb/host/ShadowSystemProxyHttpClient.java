// ShadowSystemProxyHttpClient: stands in for Android's own DefaultHttpClient, which takes its proxy from the system properties (http.proxyHost/http.proxyPort); the host's httpclient 4.5 doesn't, so with this shadow the app's download reaches the service replacement.
package com.android.skb.host;

import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(AbstractHttpClient.class)
public class ShadowSystemProxyHttpClient {
	@RealObject
	AbstractHttpClient client;

	@Implementation
	protected HttpRoutePlanner createHttpRoutePlanner() {
		// A null selector makes the planner use ProxySelector.getDefault().
		return new ProxySelectorRoutePlanner(client.getConnectionManager().getSchemeRegistry(), null);
	}
}
