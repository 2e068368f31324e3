/*
 * Holds one shared catalog of video effects: a built-in Fire11 item plus online items fetched by
 * POST, cached locally, and regrouped for a flattened simple list and a gallery. getOnlineRes
 * either reuses cached JSON or enqueues an RSA-encrypted request. setupOnlineRes then rebuilds the
 * groups through initDefaultData, getList and sortGroupList, and notifyDataChange publishes a
 * gallery copy, flattens the simple list and notifies Observable observers. A gift-history list
 * from DailyGiftManager is shared by identity inside the simple groups. Received gift ids, today's
 * gift, the last gift time and click counts persist through PreferenceUtils.
 */
package com.prirara.video.editor.effect.effectnew.resmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import app.cache.CacheStore;
import app.cache.HostInterceptor;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import org.cynefen.slideshow.app.MVApplication;
import com.prirara.video.editor.effect.cut.utils.PreferenceUtils;
import com.prirara.video.editor.effect.dailygift.DailyGiftManager;
import com.prirara.video.editor.effect.effectnew.utils.RsaEncryptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class EffectManager extends Observable {
    private static final String TAG = "EffectManagerT";
    /**
     * Live list of gifts from DailyGiftManager, created on the first non-empty update and refilled
     * in place afterwards, so every group list holding this same object sees new gifts; getList
     * skips it by identity.
     */
    private List<EffectRes> currentGiftHistory;
    /**
     * 试内容
     */
    private List<EffectRes> effectRes = new ArrayList<>();
    /**
     * 在线的试内容
     */
    private List<EffectRes> effectOnlineRes = new ArrayList<>();

    /**
     * 可以显示信息
     */
    private List<List<EffectRes>> effectGroupRes = new ArrayList<>();

    /**
     * Every item of effectGroupRes flattened in group order by resetEffectGroupResForSimple;
     * getItem, getCount and getSimpleItemIndexByName index into it.
     */
    private List<EffectRes> effectGroupResForSimple = new ArrayList<>();

    /**
     * One name per group of effectGroupRes, taken from that group's first item; entry i matches
     * group i, not item i of the flattened list.
     */
    private List<String> effectGroupNameForSimple = new ArrayList<>();

    /**
     * 顶部类的信息
     */
    private List<List<EffectRes>> effectGroupResForGallery = new ArrayList<>();
    /**
     * Copy of effectGroupResForGallery published by notifyDataChange; getEffectGroupResForGallery,
     * getNextGift and the uniqid lookup read this copy, while rebuilding works on the other list.
     */
    private List<List<EffectRes>> effectGroupResForGallery1 = new ArrayList<>();

    private long lastRequestTime;
    /**
     * Set just before a network request is enqueued and cleared by either callback; while it is
     * set, getOnlineRes returns without fetching.
     */
    public boolean inPorcess = false;
    private static EffectManager mInstance = null;

    /**
     * Null or empty gift lists are ignored. On the first non-empty list the copy is also inserted
     * at index 1 of effectGroupRes when that has groups; each update then refills the same list
     * and rebuilds the simple lists.
     */
    private EffectManager() {
        DailyGiftManager.getInstance().getGiftHistory().observe(list -> {
            if (list != null && list.size() != 0) {
                if (currentGiftHistory == null) {
                    currentGiftHistory = new ArrayList<>(list);

                    if (effectGroupRes != null && effectGroupRes.size() > 0) {
                        effectGroupRes.add(1, currentGiftHistory);
                    }
                }

                currentGiftHistory.clear();
                currentGiftHistory.addAll(list);
                resetEffectGroupResForSimple();
            }
        });
        effectOnlineResHashMap = new HashMap<>();
    }

    /**
     * Field initializers run before the constructor body, so received gift ids are read from
     * preferences before the observer is registered; the stored form is the one written by
     * getGift.
     */
    private final List<String> gotGiftEffectRes = stringToArray(
            PreferenceUtils.getString(MVApplication.getContext(), EffectOnlineRes.class.getSimpleName(), "gotGiftEffectRes"));


    /**
     * Cache from uniqid to online item, filled only by successful scans in
     * getEffectOnlineResByUniqid.
     */
    private final HashMap<String, EffectOnlineRes> effectOnlineResHashMap;

    /**
     * Writes the list as "[a, b]"; stringToArray strips brackets and spaces and splits on commas,
     * so ids must hold no commas, spaces or brackets to survive the round trip.
     */
    private String arrayToString(List<String> gotGiftEffectRes1) {
        return gotGiftEffectRes1 != null ? Arrays.toString(gotGiftEffectRes1.toArray()) : null;
    }

    // 按请求耗时分段，各段目前均不做处理
    private void cutTimeAyEvent(long lastRequestTime) {
        long times = System.currentTimeMillis() - lastRequestTime;
        if (times < 2000) {
        } else if (times >= 2000 && times < 4000) {
        } else if (times >= 4000 && times < 6000) {
        } else if (times >= 6000 && times < 8000) {
        } else {
            if (times < 10000) {
            } else if (times == 10000) {
            } else {

            }
        }
    }

    /**
     * Uses the long version code on Android P and later and the int field before it; returns 0
     * when the package is not found.
     */
    public static long getAppVersionCode(Context context) {
        long appVersionCode = 0;
        try {
            PackageInfo packageInfo = context.getApplicationContext().getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                appVersionCode = packageInfo.getLongVersionCode();
            } else {
                appVersionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("", e.getMessage());
        }
        return appVersionCode;
    }

    /**
     * Builds a fresh client on each call with HostInterceptor, a 15 s connect timeout and 20 s
     * read and write timeouts, and POSTs the encrypted form body to effectUrl.
     */
    private Call getCall() {
        OkHttpClient element = new OkHttpClient.Builder()
                .addInterceptor(new HostInterceptor())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .build();

        Request request = new Request.Builder()
                .url(effectUrl)
                .post(getRequestBody())
                .build();

        return element.newCall(request);
    }

    /**
     * Returns the cached item, else scans the published gallery group at groupIndex for an online
     * item with this uniqid and caches it; misses return null and are not cached. groupIndex must
     * be a valid index into getEffectGroupResForGallery, or get throws.
     */
    private EffectOnlineRes getEffectOnlineResByUniqid(int groupIndex, String uniqid) {
        if (effectOnlineResHashMap.containsKey(uniqid)) {
            return effectOnlineResHashMap.get(uniqid);
        } else {
            List<EffectRes> currentGroup = getEffectGroupResForGallery().get(groupIndex);

            for (int i = 0; i < currentGroup.size(); i++) {
                if (currentGroup.get(i) instanceof EffectOnlineRes) {
                    EffectOnlineRes effectOnlineRes = (EffectOnlineRes) currentGroup.get(i);
                    if (uniqid.equals(effectOnlineRes.getUniqid())) {
                        effectOnlineResHashMap.put(uniqid, effectOnlineRes);
                        return effectOnlineRes;
                    }
                }
            }
            return null;
        }
    }

    private EffectRes getEffectRes(String name, String bgPath, String fgPath, String iconPath, EffectRes.Type type, String disIconPath) {
        EffectRes tmp = new EffectRes();
        tmp.setName(name);
        tmp.setBgPath(bgPath);
        tmp.setFgPath(fgPath);
        tmp.setIconPath(iconPath);
        tmp.setDisIconPath(disIconPath);
        tmp.setType(type);
        return tmp;
    }

    /**
     * Builds an ImgAssets item belonging to group; initDefaultData uses it for the built-in Fire11
     * item.
     */
    private EffectRes getEffectRes(String name, String group, String bgPath, String fgPath, String iconPath, String disIconPath) {
        EffectRes tmp = new EffectRes();
        tmp.setName(name);
        tmp.setGroupname(group);
        tmp.setFgPath(bgPath);
        tmp.setBgPath(fgPath);
        tmp.setIconPath(iconPath);
        tmp.setDisIconPath(disIconPath);
        tmp.setType(EffectRes.Type.ImgAssets);
        return tmp;
    }

    public List<EffectRes> effectRes() {
        return this.effectRes;
    }

    public static EffectManager getInstance() {
        synchronized (EffectManager.class) {
            if (mInstance == null) {
                mInstance = new EffectManager();
            }
        }
        return mInstance;
    }

    public int getCount() {
        return effectGroupResForSimple.size();
    }

    public List<String> getEffectGroupNameForSimple() {
        return this.effectGroupNameForSimple;
    }

    /**
     * Returns the copy published by the last notifyDataChange, which is empty until the first one
     * runs.
     */
    public List<List<EffectRes>> getEffectGroupResForGallery() {
        return this.effectGroupResForGallery1;
    }

    public List<EffectRes> getEffectGroupResForSimple() {
        return this.effectGroupResForSimple;
    }

    /**
     * Reads the working gallery groups, not the published copy, and returns null when i or j is
     * past the end; neither index may be negative.
     */
    public synchronized EffectRes getGalleryEffectItem(int i, int j) {
        EffectRes effectRes = null;
        if (this != null && effectGroupResForGallery.size() > i) {
            List<EffectRes> tmp = effectGroupResForGallery.get(i);
            if (tmp.size() > j) {
                effectRes = tmp.get(j);
            }
        }
        return effectRes;
    }

    /**
     * Puts the gift at the front of the received list unless it is already there, rebuilds the
     * simple lists and saves the whole list. When isTodayGift is true the current time in
     * milliseconds is stored too, which getLastGetGiftDate reads back.
     */
    public void getGift(EffectOnlineRes item, boolean isTodayGift) {
        if (!gotGiftEffectRes.contains(item.getUniqid())) {
            gotGiftEffectRes.add(0, item.getUniqid());
        } else {
            Log.e(TAG, "getGiftError: " + arrayToString(gotGiftEffectRes));
        }
        resetEffectGroupResForSimple();
        PreferenceUtils.putString(MVApplication.getContext(), EffectOnlineRes.class.getSimpleName(),
                "gotGiftEffectRes", arrayToString(gotGiftEffectRes));
        if (isTodayGift) {
            PreferenceUtils.putString(MVApplication.getContext(), EffectOnlineRes.class.getSimpleName(),
                    "getGiftDate", "" + new Date().getTime());
        }
    }

    /**
     * childPosition counts from the newest received gift, because getGift inserts at index 0; the
     * id is then resolved within gallery group groupIndex.
     */
    public EffectRes getGotGiftEffectItem(int groupIndex, int childPosition) {
        if (gotGiftEffectRes.size() > childPosition) {
            return getEffectOnlineResByUniqid(groupIndex, gotGiftEffectRes.get(childPosition));
        }
        return null;
    }

    public List<String> getGotGiftEffectRes() {
        return this.gotGiftEffectRes;
    }

    /**
     * Matches on item name, returning the first index in effectGroupRes whose group holds it; 0
     * stands both for a match in the first group and for no match.
     */
    public int getGroupIndexByName(String uniqid) {
        for (int i = 0; i < effectGroupRes.size(); i++) {
            for (int j = 0; j < effectGroupRes.get(i).size(); j++) {
                if (uniqid.equals(effectGroupRes.get(i).get(j).getName())) {
                    return i;
                }
            }
        }
        return 0;
    }


    public EffectRes getGroupItemByName(String effect) {
        for (int i = 0; i < effectGroupRes.size(); i++) {
            for (int j = 0; j < effectGroupRes.get(i).size(); j++) {
                if (effect.equals(effectGroupRes.get(i).get(j).getName())) {
                    return effectGroupRes.get(i).get(j);
                }
            }
        }
        return null;
    }

    /**
     * Takes a position in the flattened simple list; out-of-range positions give null.
     */
    public EffectRes getItem(int uniqid) {
        if (uniqid < 0 || uniqid >= effectGroupResForSimple.size()) {
            return null;
        }
        return effectGroupResForSimple.get(uniqid);
    }

    public Date getLastGetGiftDate() {
        String dateString = PreferenceUtils.getString(MVApplication.getContext(), EffectOnlineRes.class.getSimpleName(), "getGiftDate");
        if (TextUtils.isEmpty(dateString)) {
            return null;
        }
        return new Date(Long.parseLong(dateString));
    }

    /**
     * Group 0 is skipped; once online data loads it holds the shuffled copy of all items. Returns
     * the first online item in the group whose uniqid has not been received, or null.
     */
    public EffectOnlineRes getNextGift(int groupIndex) {
        if (groupIndex != 0 && groupIndex < getEffectGroupResForGallery().size()) {
            List<EffectRes> currentGroup = getEffectGroupResForGallery().get(groupIndex);
            for (int i = 0; i < currentGroup.size(); i++) {
                if (currentGroup.get(i) instanceof EffectOnlineRes) {
                    EffectOnlineRes effectOnlineRes = (EffectOnlineRes) currentGroup.get(i);
                    if (!gotGiftEffectRes.contains(effectOnlineRes.getUniqid())) {
                        return effectOnlineRes;
                    }
                }
            }
        }
        return null;
    }

    public void getOnlineRes() {
        getOnlineRes("");
    }


    /**
     * Position in the flattened simple list of the first item with this name; 0 also stands for no
     * match.
     */
    public int getSimpleItemIndexByName(String effect) {
        for (int i = 0; i < effectGroupResForSimple.size(); i++) {
            if (effect.equals(effectGroupResForSimple.get(i).getName())) {
                return i;
            }
        }
        return 0;
    }


    /**
     * With no stored id, the next unreceived gift is chosen and its uniqid saved, so later calls
     * return the same gift; otherwise the saved id is resolved in group groupIndex. resetTodayGift
     * stores an empty id, so the next call picks again.
     */
    public EffectOnlineRes getTodayGift(int groupIndex) {
        String giftUniqid = PreferenceUtils.getString(MVApplication.getContext(), EffectOnlineRes.class.getSimpleName(),
                "todayGift");
        if (TextUtils.isEmpty(giftUniqid)) {
            EffectOnlineRes nextItem = getNextGift(groupIndex);
            if (nextItem != null) {
                String tmpGiftUniqid = nextItem.getUniqid();
                PreferenceUtils.putString(MVApplication.getContext(), EffectOnlineRes.class.getSimpleName(),
                        "todayGift", tmpGiftUniqid);
                return nextItem;
            } else {
                return null;
            }
        } else {
            return getEffectOnlineResByUniqid(groupIndex, giftUniqid);
        }
    }

    public boolean hasGotGift() {
        return !gotGiftEffectRes.isEmpty();
    }

    /**
     * Rebuilds effectRes, effectGroupRes and the working gallery groups from the built-in Fire11
     * item, with the gift history as the first simple group when it exists. setupOnlineRes passes
     * true only for empty JSON, so observers are notified here only on that path; otherwise
     * setupOnlineRes notifies after parsing.
     */
    public synchronized void initDefaultData(boolean isNetSuc) {
        this.effectRes = new ArrayList<>();
        this.effectGroupRes = new ArrayList<>();
        this.effectGroupResForGallery = new ArrayList<>();
        EffectRes fire = getEffectRes("Fire11", "Fire", "effect_de/Fire11/data/back.data", "effect_de/Fire11/data/front.data",
                "effect_de/Fire11/icon.png", "effect_de/Fire11/icon.png");
        this.effectRes.add(fire);
        if (currentGiftHistory != null) {
            effectGroupRes.add(currentGiftHistory);
        }
        for (EffectRes effectRes : this.effectRes) {
            getList(effectRes.getGroupname(), this.effectGroupRes).add(effectRes);
            getList(effectRes.getGroupname(), this.effectGroupResForGallery).add(effectRes);
        }
        sortGroupList(this.effectGroupResForGallery);

        if (isNetSuc) {
            notifyDataChange();
        }
    }

    /**
     * Builds a one-item list holding a None-type Transparent entry in group None.
     */
    private ArrayList<EffectRes> getTransparentEffectRes() {
        ArrayList<EffectRes> saveTmpEffectRes = new ArrayList<>();
        EffectRes effectResTransparent = new EffectRes();
        effectResTransparent.setName("Transparent");
        effectResTransparent.setIconPath("effect_de/default_bg.png");
        effectResTransparent.setDisIconPath("effect_de/default_bg.png");
        effectResTransparent.setGroupname("None");
        effectResTransparent.setType(EffectRes.Type.None);
        saveTmpEffectRes.add(effectResTransparent);
        return saveTmpEffectRes;
    }

    /**
     * Returns Video only when both the hash comparison and the case-sensitive equality with
     * "Video" pass; null, empty and all other strings give Img. setupOnlineRes picks the icon
     * case-insensitively, so "video" gets the raw-image icon but type Img.
     */
    public static EffectRes.Type getType(String type) {
        EffectRes.Type resType = EffectRes.Type.Img;
        if (type == null || type.length() <= 0) {
            return resType;
        }
        char c = 65535;
        if (type.hashCode() == 82650203 && type.equals("Video")) {
            c = 0;
        }
        if (c != 0) {
            return resType;
        }
        return EffectRes.Type.Video;
    }

    /**
     * Keeps a click counter per uniqid in one JSON object in preferences: with {"a":2} stored, a
     * click on a saves {"a":3}, and a click on a new id b adds "b":1.
     */
    public void onResClick(EffectOnlineRes effectOnlineRes) {
        String resClickRecordJson = getResClickRecordJson();
        JSONObject json;
        if (TextUtils.isEmpty(resClickRecordJson)) {
            json = JSON.parseObject("{}");
        } else {
            json = JSON.parseObject(resClickRecordJson);
        }
        if (json.containsKey(effectOnlineRes.getUniqid())) {
            int resCount = Integer.parseInt(json.get(effectOnlineRes.getUniqid()).toString()) + 1;
            json.put(effectOnlineRes.getUniqid(), resCount);
        } else {
            json.put(effectOnlineRes.getUniqid(), 1);
        }
        setResClickRecordJson(json.toJSONString());
    }

    /**
     * Runs through MVApplication.post, locking the singleton as the synchronized methods do. It
     * replaces the published gallery list with a new shallow copy, so earlier callers keep the old
     * list, then rebuilds the simple lists; setChanged comes first because Observable skips
     * notifyObservers otherwise.
     */
    private void notifyDataChange() {
        MVApplication.post(() -> {
            synchronized (getInstance()) {
                effectGroupResForGallery1 = new ArrayList<>();
                effectGroupResForGallery1.addAll(effectGroupResForGallery);
                resetEffectGroupResForSimple();
                setChanged();
                notifyObservers();
            }
        });
    }

    /**
     * New lists are assigned instead of clearing the old ones, so lists already handed to callers
     * stay as they were. Each name comes from a group's first item, so an empty group throws.
     */
    public void resetEffectGroupResForSimple() {
        effectGroupResForSimple = new ArrayList<>();
        effectGroupNameForSimple = new ArrayList<>();
        for (List<EffectRes> list : effectGroupRes) {
            effectGroupResForSimple.addAll(list);
            effectGroupNameForSimple.add(list.get(0).groupname);
        }
    }

    public void resetTodayGift() {
        PreferenceUtils.putString(MVApplication.getContext(), EffectOnlineRes.class.getSimpleName(),
                "todayGift", "");
    }

    /**
     * Also used as the CacheStore key for the stored reply and its expiry.
     */
    private static final String effectUrl = "https://api.example/V2/VideoEditorPro/getGroupMattingNews";

    /**
     * Encrypts the JSON parameters with the embedded RSA public key into the single form field
     * data; if encryption throws, the body is an empty form.
     */
    private RequestBody getRequestBody() {
        JSON element = getJMData();
        FormBody.Builder formBody = new FormBody.Builder();
        try {
            String data = RsaEncryptor.encryptWithRsa(element.toString(), "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAto4URLiN/OkTVcD1XNF8\nZ7Guj0TP6ZhsWb3qr9ycv6ZG4ZUI/781SmzKqJLYlb2xAXJj+6wqkiqwLWE/VYlI\n+42G3o466iZt2KCfu/ce+OAeJYbAcFUzkZFGnH+VorZ63YMWx6SHIpJHKYsFdCcg\nwcbPlXkOL37/f9VrzcD1DJAMPAFn7kMRWbWKqCzQskJzi3KyJmcnydbuP8bvXs4/\nYSKqTg0kH12aWZbeNVTGhNli7raOONeN4LTYcgaihER1Rkp0a1gb86bfoco2c3IA\njPp8D9NMeR8t7IRoy70Fhn9H2oJZ3o6RSMCiaSNokK+XYyxTUbdZfxwdy8l9P2CB\n1QIDAQAB");
            formBody.add("data", data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return formBody.build();
    }

    /**
     * The timestamp is in whole seconds, e.g. 12345 ms becomes 12.
     */
    private JSONObject getJMData() {
        JSONObject params = new JSONObject();
        params.put("statue", 2);
        params.put("package", MVApplication.getContext().getPackageName());
        params.put("ts", System.currentTimeMillis() / 1000);
        return params;
    }

    /**
     * While a fetch is pending this returns at once. A request is enqueued when the cache entry
     * needs an update or the stored JSON is invalid, passing 1 if the key exists and 0 otherwise;
     * else the cached JSON is applied synchronously.
     */
    public void getOnlineRes(String s) {
        if (inPorcess) {
            return;
        }
        CacheStore cache = new CacheStore(MVApplication.getContext(), "effect");
        cache.setLoadCallback(new CacheStore.LoadCallback() {
            // Falls back to default data only when no online items are loaded yet, so earlier
            // online results stay after a failed refresh.
            @Override
            public void dataError() {
                inPorcess = false;
                if (effectOnlineRes.size() <= 0) {
                    setupOnlineRes(null);
                }
            }

            // A valid reply is applied and the entry is marked fresh for 7200000 ms, two hours;
            // invalid JSON takes the error path.
            @Override
            public void jsonDown(String jsonData) {
                inPorcess = false;
                if (JSON.isValid(jsonData)) {
                    setupOnlineRes(jsonData);
                    cache.setExpires(MVApplication.getContext(), effectUrl, 7200000L);
                    cutTimeAyEvent(lastRequestTime);
                } else {
                    dataError();
                }
            }
        });
        String localJson = cache.getString(effectUrl);
        if (cache.needsUpdate(MVApplication.getContext(), effectUrl) || !JSON.isValid(localJson)) {
            inPorcess = true;
            if (cache.hasKey(MVApplication.getContext(), effectUrl)) {
                cache.enqueue(getCall(), effectUrl, 1);
            } else {
                cache.enqueue(getCall(), effectUrl, 0);
            }
        } else {
            setupOnlineRes(cache.getString(effectUrl));
        }
        lastRequestTime = System.currentTimeMillis();
    }

    private String getResClickRecordJson() {
        return PreferenceUtils.getString(MVApplication.getContext(), "EffectResInfo", "downloadRecord");
    }

    /**
     * Finds the list whose items carry groupname, or appends a new empty list and returns it. The
     * gift history is never a match, since its items keep their own group names. A null groupname
     * throws.
     */
    private List<EffectRes> getList(String groupname, List<List<EffectRes>> list) {
        for (List<EffectRes> list0 : list) {
            if (list0 == currentGiftHistory) {
                continue;
            }
            Iterator<EffectRes> it = list0.iterator();
            while (true) {
                if (!it.hasNext()) {
                    break;
                }
                if (groupname.equals(it.next().getGroupname())) {
                    return list0;
                }
            }
        }
        // A new group goes at the end, so group order follows first appearance until sortGroupList
        // runs.
        List<EffectRes> list2 = new ArrayList<>();
        list.add(list2);
        return list2;
    }

    private void setResClickRecordJson(String jsonString) {
        PreferenceUtils.putString(MVApplication.getContext(), "EffectResInfo", "downloadRecord", jsonString);
    }

    /**
     * Starts from default data, so effectRes holds the built-in item first and the online items
     * after it. Any exception while parsing or grouping still ends in notifyDataChange.
     */
    private synchronized void setupOnlineRes(String jsonString) {
        initDefaultData(TextUtils.isEmpty(jsonString));
        this.effectOnlineRes = new ArrayList<>();
        try {
            EffectOnlineJson json = JSON.parseObject(jsonString, EffectOnlineJson.class);
            Iterator<EffectOnlineJson.DataDataBean> it = json.getData().iterator();
            while (it.hasNext()) {
                EffectOnlineJson.DataDataBean group = it.next();
                for (EffectOnlineJson.DataDataBean.MaterialDataBean material : group.getMaterial()) {
                    EffectOnlineRes onlineRes = new EffectOnlineRes();
                    onlineRes.setUniqid(material.getUniqid());
                    onlineRes.setName(material.getName());
                    onlineRes.setDisIconPath(material.getImage());
                    // Video materials use the raw image as icon, others the preview image, which
                    // is also the DisIconPath.
                    if ("Video".equalsIgnoreCase(material.getType())) {
                        onlineRes.setIconPath(material.getRawimg());
                    } else {
                        onlineRes.setIconPath(material.getImage());
                    }
                    onlineRes.setImg_w_h(material.getImage_w_h());
                    onlineRes.setZipUri(material.getData_zip());
                    onlineRes.setGroupname(group.getName());
                    onlineRes.setGroupsort(group.getSort_num());
                    onlineRes.setSort(material.getPosition());
                    // Server flags are integers; any non-zero value means true.
                    onlineRes.setHot(material.getIs_hot() != 0);
                    onlineRes.setLock(material.getIs_lock() != 0);
                    onlineRes.setNew(material.getIs_new() != 0);
                    onlineRes.setRec(material.getIs_rec() != 0);
                    onlineRes.setType(getType(material.getType()));
                    this.effectOnlineRes.add(onlineRes);
                }
            }
            if (this.effectOnlineRes.size() <= 0) {
                notifyDataChange();
                return;
            }
            this.effectRes.addAll(this.effectOnlineRes);
            List<List<EffectRes>> listTmp = new ArrayList<>();
            List<List<EffectRes>> listO = new ArrayList<>();
            // The simple groups start with the gift history list itself; the gallery groups do not
            // contain it.
            if (currentGiftHistory != null) {
                listTmp.add(currentGiftHistory);
            }
            for (EffectRes effectRes : this.effectRes) {
                String groupName = effectRes.getGroupname();
                getList(groupName, listO).add(effectRes);
                // Hot and New groups appear only in the gallery, not in the simple list.
                if (!groupName.equals("Hot") && !groupName.equals("New")) {
                    getList(groupName, listTmp).add(effectRes);
                }
            }
            sortGroupList(listTmp);
            sortGroupList(listO);

            // The gallery's first group is a shuffled copy of every item, added after sorting so
            // it stays at index 0.
            List<EffectRes> galleryHot = new ArrayList<>(this.effectRes);
            Collections.shuffle(galleryHot);
            listO.add(0, galleryHot);
            this.effectGroupRes = listTmp;
            this.effectGroupResForGallery = listO;

            notifyDataChange();
        } catch (Exception e) {
            notifyDataChange();
        }
    }

    /**
     * Orders groups ascending by the group sort value of each group's first item, e.g. 3 before 5;
     * an empty group throws.
     */
    private void sortGroupList(List<List<EffectRes>> groups) {
        Collections.sort(groups, (list1, list2) -> {
            int groupSort1 = list1.get(0).getGroupsort();
            int groupSort2 = list2.get(0).getGroupsort();
            return groupSort1 - groupSort2;
        });
    }


    /**
     * "[a, b]" becomes [a, b]; null or empty input gives an empty list that can still be added to.
     */
    private List<String> stringToArray(String s) {
        if (!TextUtils.isEmpty(s)) {
            return new ArrayList<>(Arrays.asList(s.replace("[", "")
                    .replace("]", "")
                    .replace(" ", "")
                    .split(",")));
        } else {
            return new ArrayList<>();
        }
    }

}
