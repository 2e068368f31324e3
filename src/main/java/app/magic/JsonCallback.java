/*
 * Handles the result of a CacheStore load: a failed load resets the stored expiry to 0, and
 * downloaded text goes through ParseTask to parseEffects on the shared pool.
 */
package app.magic;

import android.content.Context;

import app.cache.CacheStore;
import app.util.ThreadPool;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class JsonCallback implements CacheStore.LoadCallback {


    final MagicEffectManager manager;
    final CacheStore cacheStore;
    final Context context;

    JsonCallback(MagicEffectManager manager, CacheStore cacheStore, Context context) {
        this.manager = manager;
        this.cacheStore = cacheStore;
        this.context = context;
    }

    @Override
    public void dataError() {
        cacheStore.setExpires(context,"key_effect_expires", 0);
    }

    @Override
    public void jsonDown(String json) {
        // Text that is neither a JSON object nor an array is replaced with the copy cached under
        // key_effect_json. An array passes this check but then fails in parseEffects, which resets
        // the expiry.
        try {
            new JSONObject(json);
        } catch (JSONException e1){
            try {
                new JSONArray(json);
            } catch (JSONException e2){
                json = cacheStore.getString("key_effect_json");
            }
        }
        ThreadPool.getExecutor().execute(new ParseTask(this, json));
    }

}
