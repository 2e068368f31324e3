/*
 * Sends HTTP requests for hosts ending in ".example" to a host and port read from a system
 * property, keeping path, query, method and body and switching the scheme to http. The two static
 * map methods rewrite an HttpUrl or a url string, and intercept applies the same mapping to each
 * outgoing OkHttp request. The property is read on every call, so setting or clearing it changes
 * the next request.
 */
package app.cache;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 服务器地址设置: the app's servers are written as placeholder hosts (*.example); when the system
 * property {@value #PROPERTY} names a "host:port", requests for those hosts go there over http,
 * with their own path, query, method and body. Unset, every request goes out as written.
 */
public class HostInterceptor implements Interceptor {

    public static final String PROPERTY = "example.hosts";

    /**
     * The url with a placeholder host pointed at the set host, or the url itself.
     */
    public static HttpUrl map(HttpUrl url) {
        String target = System.getProperty(PROPERTY);
        if (url == null || target == null || target.isEmpty() || !url.host().endsWith(".example")) {
            return url;
        }
        int colon = target.lastIndexOf(':');
        HttpUrl.Builder builder = url.newBuilder().scheme("http");
        if (colon > 0) {
            builder.host(target.substring(0, colon)).port(Integer.parseInt(target.substring(colon + 1)));
        } else {
            // Without a colon past the first character, the whole value becomes the host and the
            // port is fixed at 80.
            builder.host(target).port(80);
        }
        return builder.build();
    }

    /**
     * The same for a url as text (e.g. a page for a WebView).
     */
    public static String map(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        return parsed == null ? url : map(parsed).toString();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        HttpUrl url = map(request.url());
        // map returns the same instance when it changes nothing, so this identity check rebuilds
        // only requests whose host was remapped.
        if (url != request.url()) {
            request = request.newBuilder().url(url).build();
        }
        return chain.proceed(request);
    }
}
