/*
 * Loads the list of recommended GIF stickers from a remote API, keeping the raw JSON and its
 * expiry in a CacheStore named gift. load either sends a network request through a CacheStore
 * whose callback parses the reply, or parses the cached JSON directly on the thread pool. Both
 * paths end in parseGifs, which hands recommended entries to GifStickerResManager and publishes
 * them through getGifs; a parse error resets the expiry to 0.
 */
package app.cache.gif;

import android.content.Context;

import app.cache.CacheStore;
import app.cache.HostInterceptor;
import app.cache.RetryInterceptor;
import app.util.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.cynefen.lib.filter.gpu.gifsticker.GifStickerResManager;
import org.cynefen.lib.filter.gpu.gifsticker.PlusGifRes;

public class GifStickerManager {
    private static GifStickerManager instance;
    private boolean useTestUrl = false;
    private volatile List<PlusGifRes> gifs = new ArrayList<PlusGifRes>();

    private GifStickerManager() {
    }

    /**
     * Each call builds a new client with HostInterceptor first and RetryInterceptor(3) after it,
     * so a request gets up to three attempts, with 15 s connect and 20 s read and write timeouts.
     */
    private Call createCall(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HostInterceptor())
                .addInterceptor(new RetryInterceptor(3))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(url)
                .get()
                .build();
        return client.newCall(request);
    }

    /**
     * Double-checked locking creates the single instance on first use; the lock is taken only
     * while instance is still null.
     */
    public static GifStickerManager getInstance() {
        if (instance == null) {
            synchronized (GifStickerManager.class) {
                if (instance == null) {
                    instance = new GifStickerManager();
                }
            }
        }
        return instance;
    }

    private int optInt(JSONObject json, String key) throws JSONException {
        // isNull is true for a missing key as well as a JSON null, so both give -1 here and an
        // empty string in optString; a present non-numeric value still throws.
        return json.isNull(key) ? -1 : json.getInt(key);
    }

    private String optString(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? "" : json.getString(key);
    }

    /** The GIFs of the last parsed list. */
    public List<PlusGifRes> getGifs() {
        return gifs;
    }

    final void parseGifs(String json, Context context) {
        // A new list replaces the old one once parsing ends, so a failed parse leaves it empty or partly filled.
        List<PlusGifRes> parsed = new ArrayList<PlusGifRes>();
        try {
            JSONObject root = new JSONObject(json);
            // Any status other than 1 skips parsing and saving, leaving an empty list to publish.
            int status = root.getInt("status");
            if (status == 1) {
                JSONArray groups = root.getJSONArray("data");
                for (int i = 0; i < groups.length(); i++) {
                    JSONObject group = groups.getJSONObject(i);
                    JSONArray subGifs = group.getJSONArray("conf");
                    // A group without a name gets a 1-based label, so the first unnamed group is
                    // "GIF 1".
                    String groupName = group.optString("name", "GIF " + (i + 1));
                    for (int j = 0; j < subGifs.length(); j++) {
                        JSONObject subGif = subGifs.getJSONObject(j);
                        PlusGifRes gif = new PlusGifRes();
                        JSONObject material = subGif.getJSONObject("material");
                        gif.setIconPath(optString(material, "icon"));
                        gif.setName(optString(material, "name"));
                        gif.setZipUrl(optString(material, "data_zip"));
                        gif.setResType(1);
                        gif.setGroup(groupName);
                        // Only entries with is_rec equal to 1 are kept; a missing or null is_rec
                        // reads as -1 and drops the entry.
                        int isRec = optInt(subGif, "is_rec");
                        if (isRec == 1) {
                            parsed.add(gif);
                        }
                    }
                }
                // The kept GIFs are handed to the GIF table that the editor's GIF bar reads.
                GifStickerResManager.getInstance(context).saveOnlineGifs(parsed);
            }
        } catch (Exception e) {
            // On any failure a fresh CacheStore on the same gift store resets the expiry key to 0
            // before the next load reads it.
            e.printStackTrace();
            new CacheStore(context, "gift").setExpires(context, "key_gif_expires", 0);
        } catch (Throwable e) {
            e.printStackTrace();
            new CacheStore(context, "gift").setExpires(context, "key_gif_expires", 0);
        } finally {
            gifs = parsed;
        }
    }

    public void load(final Context context) {
        final CacheStore cache = new CacheStore(context, "gift");
        cache.setLoadCallback(new GifDataCallback(this, cache, context));
        String url = useTestUrl ? getTestUrl() : getOnlineUrl();
        // A load whose set expiry has passed asks the network (1); a first load may use a kept copy (0).
        if (cache.needsUpdate(context, "key_gif_expires")) {
            if (cache.isExpired(context, "key_gif_expires")) {
                cache.enqueue(createCall(url), "key_gif_json", 1);
            } else {
                cache.enqueue(createCall(url), "key_gif_json", 0);
            }
            // The expiry is set right after enqueueing, before the request finishes; 24*60*60*1000
            // is 86,400,000, one day if the store counts milliseconds.
            cache.setExpires(context, "key_gif_expires", 24 * 60 * 60 * 1000);
        } else {
            // With no update needed, the cached JSON is parsed off the calling thread, without the
            // callback's JSON validity check.
            ThreadPool.getExecutor().execute(new Runnable() {

                @Override
                public void run() {
                    String json = cache.getString("key_gif_json");
                    parseGifs(json, context);
                }
            });
        }
    }

    private String getTestUrl() {
        return "https://m1.api-host.example/V1/DorvaTroPlus/getGroupGif?statue=1";
    }

    private String getOnlineUrl() {
        return "https://m1.api-host.example/V1/DorvaTroPlus/getGroupGif?statue=2";
    }
}
