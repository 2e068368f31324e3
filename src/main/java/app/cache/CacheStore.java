package app.cache;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络JSON缓存: fetches a JSON text with an OkHttp call and keeps the last valid copy under a key
 * (a file in the app's cache dir), with an expiry time per key in SharedPreferences.
 * Mode 0 of {@link #enqueue} answers from the kept copy when there is one, mode 1 always asks
 * the network.
 */
public class CacheStore {

    /**
     * Receives the JSON text (network or kept copy) or the failure.
     */
    public interface LoadCallback {
        void jsonDown(String json);

        void dataError();
    }

    private final File dir;
    private final String prefsName;
    private LoadCallback loadCallback;

    public CacheStore(Context context, String name) {
        this.dir = new File(context.getApplicationContext().getCacheDir(), "json_" + name);
        this.prefsName = "json_" + name;
    }

    public void setLoadCallback(LoadCallback loadCallback) {
        this.loadCallback = loadCallback;
    }

    private SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }

    /**
     * Whether an expiry time was ever set for the key.
     */
    public boolean hasKey(Context context, String key) {
        return prefs(context).contains(key);
    }

    /**
     * Whether the key's expiry time was set and has passed.
     */
    public boolean isExpired(Context context, String key) {
        return hasKey(context, key) && System.currentTimeMillis() >= prefs(context).getLong(key, 0L);
    }

    /**
     * Whether the data must be fetched: no expiry set yet, or it has passed.
     */
    public boolean needsUpdate(Context context, String key) {
        return !hasKey(context, key) || isExpired(context, key);
    }

    /**
     * Sets the key to expire maxAgeMs from now (0 = now).
     */
    public void setExpires(Context context, String key, long maxAgeMs) {
        prefs(context).edit().putLong(key, System.currentTimeMillis() + maxAgeMs).apply();
    }

    /**
     * The kept copy under the key, or null.
     */
    public String getString(String key) {
        File file = new File(dir, DiskCache.md5(key));
        if (!file.isFile()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private void put(String key, String json) throws IOException {
        dir.mkdirs();
        File tmp = new File(dir, DiskCache.md5(key) + ".tmp");
        try (OutputStream out = new FileOutputStream(tmp)) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        tmp.renameTo(new File(dir, DiskCache.md5(key)));
    }

    private static boolean isJson(String text) {
        try {
            new JSONObject(text);
            return true;
        } catch (JSONException e) {
            try {
                new JSONArray(text);
                return true;
            } catch (JSONException e1) {
                return false;
            }
        }
    }

    /**
     * Mode 0: answers the kept copy when there is one, else runs the call; mode 1: runs the call.
     * A valid JSON answer is kept under the key; the callback gets the answer text
     * (jsonDown) or the failure (dataError), on the call's thread.
     */
    public void enqueue(Call call, final String key, int mode) {
        if (mode == 0) {
            String kept = getString(key);
            if (kept != null && !kept.isEmpty()) {
                if (loadCallback != null) {
                    loadCallback.jsonDown(kept);
                }
                return;
            }
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (loadCallback != null) {
                    loadCallback.dataError();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json;
                try (ResponseBody body = response.body()) {
                    if (!response.isSuccessful() || body == null) {
                        onFailure(call, new IOException("HTTP " + response.code()));
                        return;
                    }
                    json = body.string();
                }
                if (isJson(json)) {
                    put(key, json);
                }
                if (loadCallback != null) {
                    loadCallback.jsonDown(json);
                }
            }
        });
    }
}
