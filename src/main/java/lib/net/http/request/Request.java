/*
 * Holds a url and turns it into an OkHttp GET call on demand. Every Request shares one lazily
 * built client, so its interceptor and timeouts apply to every call made here.
 */
package lib.net.http.request;

import app.cache.HostInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

/**
 * A GET request whose body is read as T by the code that executes it.
 */
public class Request<T> {
    /**
     * Shared by all Request instances and created on first use in getClient.
     */
    private static OkHttpClient client;
    private final String url;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The OkHttp call for this request; placeholder hosts go through HostInterceptor.
     */
    public Call getRawCall() {
        return getClient().newCall(new okhttp3.Request.Builder().url(url).get().build());
    }

    /**
     * Synchronized so two threads asking at once cannot build two clients; the first build's
     * settings (15 s connect, 20 s read timeout) then hold for every later call.
     */
    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder()
                    .addInterceptor(new HostInterceptor())
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(20, TimeUnit.SECONDS)
                    .build();
        }
        return client;
    }
}
