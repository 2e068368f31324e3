/*
 * Supplies one Retrofit instance for the app, built lazily over an OkHttp client with a 10 MB disk
 * cache and two interceptors. Requests pass through HostInterceptor and then CacheInterceptor.
 * When the device is offline the request is forced to the cache, and responses are rewritten so
 * the cache keeps them for seven days. The singleton holds the application context, which
 * buildClient needs for the cache directory and connectivity checks.
 */
package com.prirara.video.editor.effect.ui.music;

import android.app.WallpaperManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.cache.HostInterceptor;

import java.io.File;
import java.io.IOException;

import okhttp3.Cache;
import okhttp3.CacheControl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    /**
     * Created on the first getRetrofit call and reused afterwards. It stays null if building
     * throws, and the next call tries again.
     */
    private Retrofit retrofit;

    private Context appContext;

    /**
     * Only the application context is kept, so the singleton does not hold on to an activity.
     */
    private RetrofitClient(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
    }

    private OkHttpClient buildClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        File cacheFile = new File(appContext.getCacheDir(), "vlogmaker");
        // 1024 * 1024 * 10 is 10,485,760 bytes.
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10);
        builder.cache(cache);
        builder.interceptors().add(new HostInterceptor());
        // The same interceptor class is added twice. As an application interceptor it can rewrite
        // the request before the cache sees it. As a network interceptor it rewrites responses
        // before they are stored.
        builder.interceptors().add(new CacheInterceptor());
        builder.networkInterceptors().add(new CacheInterceptor());
        return builder.build();
    }

    private static RetrofitClient instance;

    public static RetrofitClient getInstance(Context context) {
        if (instance == null) {
            synchronized (WallpaperManager.class) {
                if (instance == null) {
                    instance = new RetrofitClient(context);
                }
            }
        }
        return instance;
    }


    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo ni = connectivityManager.getActiveNetworkInfo();
        // No connectivity service, no active network, or a network reported unavailable all count
        // as offline.
        if (ni == null || !ni.isAvailable()) {
            return false;
        }
        return true;
    }

    public Retrofit getRetrofit() {
        try {
            if (retrofit == null) {
                retrofit = new Retrofit.Builder().
                        client(buildClient())
                        .baseUrl("http://m1.musicapi.example/")
                        .addConverterFactory(GsonConverterFactory.create())
                        .build();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return retrofit;
    }


    public class CacheInterceptor implements Interceptor {

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();

            boolean net = isNetworkAvailable(appContext);
            if (!net) {
                request = request.newBuilder()
                        .cacheControl(CacheControl.FORCE_CACHE)
                        .build();
            }
            Response response = chain.proceed(request);
            if (net) {
                response = response.newBuilder()
                        .removeHeader("Pragma")
                        .header("Cache-Control", "public, max-age=604800")
                        .build();
            } else {
                response = response.newBuilder().
                        removeHeader("Pragma")
                        .header("Cache-Control", "public, only-if-cached, max-stale=" + 604800)
                        .build();
            }
            return response;
        }
    }
}
