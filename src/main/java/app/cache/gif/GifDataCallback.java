/*
 * Receives the results of a GIF list download: a failure resets the stored GIF expiry to 0, while
 * downloaded text, or the cached copy when it is not valid JSON, is parsed on the shared thread
 * pool.
 */
package app.cache.gif;

import android.content.Context;

import app.cache.CacheStore;
import app.util.ThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class GifDataCallback implements CacheStore.LoadCallback {
    private final CacheStore cache;
    final Context context;
    final GifStickerManager manager;

    GifDataCallback(GifStickerManager manager, CacheStore cache, Context context) {
        this.manager = manager;
        this.cache = cache;
        this.context = context;
    }

    @Override
    public void dataError() {
        cache.setExpires(context, "key_gif_expires", 0);
    }

    @Override
    public void jsonDown(String json) {
        // 下载内容不是合法 JSON 时改用缓存中的数据
        try {
            // Either a JSON object or a JSON array counts as valid; the cached key_gif_json
            // replaces the text only when both parses fail.
            new JSONObject(json);
        } catch (JSONException e) {
            try {
                new JSONArray(json);
            } catch (JSONException e1) {
                json = cache.getString("key_gif_json");
            }
        }
        ThreadPool.getExecutor().execute(new ParseRunnable(this, json));
    }
}
