/*
 * Fetches the online music catalogue, caches the raw JSON through CacheStore and turns it into
 * MusicEntity objects held by one shared instance. loadMusic either queues a fresh request and
 * extends the expiry by a day, or parses the cached text at once. Fetched text arrives through the
 * load callback, which falls back to the cached copy when the text is not JSON. Any load or parse
 * failure resets the expiry to 0 so the next loadMusic fetches again.
 */
package com.dorvaTro.videoeditor.material.store.music;

import android.content.Context;

import app.cache.CacheStore;
import app.cache.HostInterceptor;
import app.cache.RetryInterceptor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicStore {

    private static MusicStore instance;
    private List<MusicEntity> musicList = new ArrayList();
    private boolean useSecondaryUrl = false;

    private MusicStore() {
    }

    public static MusicStore getInstance() {
        if (instance == null) {
            synchronized (MusicStore.class) {
                if (instance == null) {
                    instance = new MusicStore();
                }
            }
        }
        return instance;
    }

    /**
     * org.json's isNull is true for both a missing key and a null value, so either gives -1; a
     * present non-numeric value still throws.
     */
    private int optIntField(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getInt(key);
        }
        return -1;
    }

    private String optStringField(JSONObject json, String key) throws JSONException {
        if (!json.isNull(key)) {
            return json.getString(key);
        }
        return "";
    }

    /**
     * The list is cleared first, so a failed parse keeps only the entries added before the error.
     * Only status 1 is read, walking data[i].conf[j].material; a missing time gives "" and
     * Integer.valueOf throws, which lands in the catch and forces a refetch.
     */
    private void parseMusicJson(String content, final Context context) {
        musicList.clear();
        try {
            final JSONObject jsonObject = new JSONObject(content);
            int status = jsonObject.getInt("status");
            if (status == 1) {
                JSONArray dataJson = jsonObject.getJSONArray("data");
                for (int i = 0 ; i < dataJson.length() ; i++) {
                    JSONObject groupJson = dataJson.getJSONObject(i);
                    JSONArray conf = groupJson.getJSONArray("conf");
                    for (int j = 0 ; j < conf.length() ; j++) {
                        JSONObject jsonData = conf.getJSONObject(j);
                        JSONObject material = jsonData.getJSONObject("material");
                        MusicEntity musicEntity = new MusicEntity();
                        musicEntity.setId(optIntField(material, "id"));
                        musicEntity.setAlbum(optStringField(material, "album"));
                        musicEntity.setName(optStringField(material, "name"));
                        musicEntity.setTime(Integer.valueOf(optStringField(material, "time")));
                        musicEntity.setUrl(optStringField(material, "data_url"));
                        musicEntity.setType(33);
                        musicList.add(musicEntity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new CacheStore(context, "music").setExpires(context, "key_music_expires", 0L);
        } catch (Throwable e) {
            e.printStackTrace();
            new CacheStore(context, "music").setExpires(context, "key_music_expires", 0L);
        }
    }

    /**
     * Each request gets its own client with the host and retry interceptors and 15 s connect, 20 s
     * read and write timeouts.
     */
    private Call buildCall(String url) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HostInterceptor())
                .addInterceptor(new RetryInterceptor(3))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        Call call = client.newCall(request);
        return call;
    }

    public void loadMusic(final Context context) {
        final CacheStore cache = new CacheStore(context, "music");
        cache.setLoadCallback(new CacheStore.LoadCallback() {
            @Override
            public void jsonDown(String json) {
                // An array passes this check but later fails in parseMusicJson, which expects an
                // object.
                try {
                    new JSONObject(json);
                } catch (JSONException e) {
                    try {
                        new JSONArray(json);
                    } catch (JSONException e1) {
                        // not valid JSON, fall back to the cached copy
                        json = cache.getString("key_music_json");
                    }
                }
                parseMusicJson(json, context);
            }
            @Override
            public void dataError() {
                cache.setExpires(context, "key_music_expires", 0L);
            }
        });
        String accessURL = useSecondaryUrl ? getAudioUrlSecondary() : getAudioUrlPrimary();
        if (cache.needsUpdate(context, "key_music_expires")) {
            // The last enqueue argument is 1 when the stored expiry has passed and 0 otherwise.
            if (cache.isExpired(context, "key_music_expires")) {
                cache.enqueue(buildCall(accessURL), "key_music_json", 1);
            } else {
                cache.enqueue(buildCall(accessURL), "key_music_json", 0);
            }
            // Set right after queuing, before the result is known: 24*60*60*1000 = 86,400,000 ms.
            // dataError and parse failures undo it by writing 0.
            cache.setExpires(context, "key_music_expires", 24*60*60*1000L);
        } else {
            // Parses synchronously here, while a fetch fills the list only when jsonDown runs.
            String contentObj = cache.getString("key_music_json");
            parseMusicJson(contentObj, context);
        }
    }

    /**
     * Returns the live list, which each parse clears and refills.
     */
    public List<MusicEntity> getMusicList() {
        return musicList;
    }

    private String getAudioUrlSecondary() {
        return "http://m1.api.example/V1/DorvaTroPlus/getGroupAudio?statue=1";
    }

    private String getAudioUrlPrimary() {
        return "http://m1.api.example/V1/DorvaTroPlus/getGroupAudio?statue=2";
    }

}
