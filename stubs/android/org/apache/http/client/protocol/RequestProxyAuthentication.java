// Stand-in for the proxy authentication step of the Apache HTTP client that Android bundles
// (org.apache.http.legacy), which the JVM build replaces with httpclient 4.5. Version 4.5's step reads
// the connection from the request context, and loopj shares one context between concurrent requests,
// so a request could pick up another's released connection. The app sets no proxy: nothing to add.
package org.apache.http.client.protocol;

import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.protocol.HttpContext;

public class RequestProxyAuthentication implements HttpRequestInterceptor {
    @Override
    public void process(HttpRequest request, HttpContext context) {
    }
}
