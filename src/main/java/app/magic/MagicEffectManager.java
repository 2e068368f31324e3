/*
 * Keeps one shared list of recommended magic effects and publishes it through LiveData.
 * loadEffects builds a CacheStore named magic and registers a JsonCallback on it. It then either
 * enqueues a request or parses the cached JSON on the shared pool. JsonCallback passes downloaded
 * text through ParseTask to parseEffects, which rebuilds the list and posts it to the main thread.
 */
package app.magic;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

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
import org.cynefen.lib.filter.gpu.magicfinger.magic.MagicRes;

public class MagicEffectManager {

    private static MagicEffectManager instance;

    /**
     * Cleared and refilled in place by parseEffects on a pool thread; getEffects returns this same
     * list.
     */
    private List<MagicRes> effects = new ArrayList<>();

    /**
     * Set with the effects list after every parse, including one that failed.
     */
    private MutableLiveData<Object> liveData = new MutableLiveData<>();

    private boolean useUrlOne = false;

    /**
     * Builds a new client for each call, with host and retry interceptors, a 15 s connect timeout
     * and 20 s read and write timeouts. It returns an unstarted GET that loadEffects passes to
     * CacheStore.enqueue.
     */
    private Call createCall(String url){
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new HostInterceptor())
                .addInterceptor(new RetryInterceptor(3))
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();
        return client.newCall(new Request.Builder()
                .url(url)
                .get()
                .build());
    }

    private MagicEffectManager(){

    }

    public static MagicEffectManager getInstance(){
        if (instance == null){
            synchronized (MagicEffectManager.class){
                if (instance == null){
                    instance = new MagicEffectManager();
                }
            }
        }
        return instance;
    }

    /**
     * isNull is true for a missing key as well as for a JSON null, so both read as -1 instead of
     * throwing.
     */
    private int optInt(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)){
            return -1;
        }
        return json.getInt(key);
    }

    private String optString(JSONObject json, String key) throws JSONException {
        if (json.isNull(key)){
            return "";
        }
        return json.getString(key);
    }

    /**
     * Expects an object with status 1 whose data array holds items with a conf array; each conf
     * entry's material supplies icon, name and data_zip. Any other status leaves the list empty.
     */
    final void parseEffects(String json, Context context){
        // Entries added before a failure stay in the list, since nothing clears it in the catch
        // blocks.
        effects.clear();

        try {
            JSONObject object = new JSONObject(json);
            int status = object.getInt("status");
            if (status == 1){
                JSONArray dataArray = object.getJSONArray("data");
                for (int i = 0; i < dataArray.length(); i++){
                    JSONObject dataItem = dataArray.getJSONObject(i);
                    JSONArray conf = dataItem.getJSONArray("conf");
                    for (int j = 0; j < conf.length(); j++){
                        JSONObject effectItem = conf.getJSONObject(j);
                        MagicRes effectNode = new MagicRes();
                        JSONObject material = effectItem.getJSONObject("material");
                        effectNode.setIconPath(optString(material, "icon"));
                        effectNode.setMagicName(optString(material, "name"));
                        effectNode.zipPath = optString(material, "data_zip");
                        effectNode.resType = 1;
                        // Only an is_rec equal to 1 keeps an entry; 0 drops it, and so does a
                        // missing or null is_rec, which reads as -1.
                        if (optInt(effectItem, "is_rec") == 1){
                            effects.add(effectNode);
                        }
                    }
                }
            }
        } catch (Exception e){
            e.printStackTrace();
            // A fresh store on the same magic name writes an expiry of 0, the same value dataError
            // writes.
            new CacheStore(context, "magic")
                    .setExpires(context,"key_effect_expires", 0);
        } catch (Throwable e){
            e.printStackTrace();
            new CacheStore(context, "magic")
                    .setExpires(context,"key_effect_expires", 0);
        }
        // LiveData.setValue must run on the main thread, so the update goes through the
        // main-looper Handler.
        ThreadPool
                .MainThreadExecutor
                .getInstance()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        liveData.setValue(effects);
                    }
                });
    }

    public int getCount(){
        if (effects != null){
            return effects.size();
        }
        return 0;
    }

    public void loadEffects(final Context context){
        final CacheStore cacheStore = new CacheStore(context, "magic");

        cacheStore.setLoadCallback(new JsonCallback(this, cacheStore, context));
        String url ;
        if (useUrlOne){
            url  = getUrlOne();
        } else {
            url = getUrlTwo();
        }
        // 需要联网判断和存储本地
        if (cacheStore.hasKey(context, "key_effect_expires")) {
            if (cacheStore.isExpired(context, "key_effect_expires")) {
                // 已过期 需要重新下载
                cacheStore.enqueue(createCall(url), "key_effect_json", 1);
            } else {
                cacheStore.enqueue(createCall(url), "key_effect_json", 0);
            }
            // Any existing expiry entry is renewed to 24*60*60*1000 = 86,400,000 ms, one day,
            // after the call is enqueued.
            cacheStore.setExpires(context,"key_effect_expires", 24 *60 * 60 * 1000);
        } else {
            // With no expiry entry, a missing cache triggers a request without writing an expiry.
            // A cached copy is instead parsed on the pool, and no request is made.
            if (cacheStore.getString("key_effect_json") == null) {
                cacheStore.enqueue(createCall(url), "key_effect_json", 0);
                return;
            }
            ThreadPool.getExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    parseEffects(cacheStore.getString("key_effect_json"), context);
                }
            });
        }
    }

    public MutableLiveData<Object> getLiveData(){
        return liveData;
    }

    public List<MagicRes> getEffects(){
        return effects;
    }

    private String getUrlOne(){
        return "http://m1.appserver.example/V1/DorvaTroPlus/getGroupMagic?statue=1";
    }
    private String getUrlTwo(){
        return "http://m1.appserver.example/V1/DorvaTroPlus/getGroupMagic?statue=2";
    }
}
