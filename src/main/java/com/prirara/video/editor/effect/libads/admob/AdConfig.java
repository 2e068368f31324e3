/*
 * Reads ad settings from Firebase Remote Config, where each setting is a JSON object stored as a
 * string, and turns its fields into numbers or yes/no decisions. Parsed objects are cached per
 * key, and nothing here clears the cache, so remote changes to a key already read are not seen.
 */
package com.prirara.video.editor.effect.libads.admob;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class AdConfig {

    public static final String BANNER_AS = "banner_as";

    private static final Map<String,JSONObject> jsonCache = new HashMap<>();

    public static synchronized JSONObject getJsonConfig(String key){
        JSONObject json = jsonCache.get(key);
        if(json!=null){
            return json;
        }
        // A null parse result is stored as well, but because get then returns null, the key is
        // parsed again on every call.
        json = JSON.parseObject(FirebaseRemoteConfig.getInstance().getString(key));
        jsonCache.put(key,json);
        return json;
    }

    public static synchronized String getRemoteString(String key){
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static int getShowValue(String key){
       return  getIntValue("adshow_js",key);
    }

    public static int getIntValue(String showJson,String key){
        int num = 0;
        JSONObject  json = getJsonConfig(showJson);
        if(json!=null){
            String val = json.getString(key);
            // Only plain digit strings are used, so "-3", "2.5" or a missing field give 0, while a
            // digit string beyond int range makes parseInt throw.
            if(val!=null && val.length()>0 && val.matches("^\\d+$")){
                num = Integer.parseInt(val);
            }
        }
        return num;
    }

    private static boolean percentRandom(int totalValue,String value){
        if(value ==null || value.length()==0 || !value.matches("^\\d+$" ) ){
            return false;
        }
        // current is uniform over 1..totalValue, so with 100 the value "30" passes for draws 1 to
        // 30, about 30% of calls; "0" never passes and 100 or more always does.
        int current = new Random().nextInt(totalValue) + 1 ;
        if( current <= Integer.parseInt(value) ){
            return true;
        }
        return false;
    }


    public static boolean isNotAvailable(String key){
        JSONObject  json = getJsonConfig("adst_js");
        if(json!=null){
            String val = json.getString(key);
            if( "na".equals(val) ){
                return true;
            }else {
                return false;
            }
        }
        // A missing config object counts as not available.
        return true;
    }

    public static boolean isShowEnabled(String key){
        return isShowEnabledFor("adshow_js",key);
    }

    public static boolean isShowEnabledFor(String showJson,String key){
        JSONObject  json = getJsonConfig(showJson);
        if(json!=null){
            // The field is read as a percentage and rolled anew on every call, so repeated calls
            // with one key can differ.
            return percentRandom(100,json.getString(key)) ;
        }
        return false;
    }


}
