/*
 * Wraps a url in a new GET Request; nothing is sent until that request's call is executed.
 */
package lib.net.http;

import lib.net.http.request.Request;

/**
 * Entry point for building HTTP requests.
 */
public class HttpClient {

    /**
     * A GET request for the url.
     */
    public static <T> Request<T> get(String url) {
        return new Request<>(url);
    }
}
