/*
 * Rotates several NativeManagerInterface ad views inside one layout, with each view limited by a
 * per-network rate. loadRateInfo draws rateRandom in [0, 100) and picks an AdRateItem from a
 * stored JSON config, and isAdAvailable admits a manager only when rateRandom is at most its
 * network's rate. scheduleNextLoad sets a delay and posts loopRunnable to the Handler. Each run
 * hides every manager, shows the next available successful one in the getNextButtonAdManager
 * chain, and may schedule the next run. showAd is a one-shot path that prefers the Facebook view
 * when it has succeeded.
 */
package org.cyvirix.view;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.cyvirix.lib.io.FileManager;
import org.cyvirix.lib.sysutillib.LogUtils;
import org.cyvirix.lib.sysutillib.PreferencesUtil;
import org.cyvirix.libnativemanager.NativeManagerInterface;
import org.cyvirix.libnativemanager.R;
import org.cyvirix.libnativemanager.rate.AdRateItem;
import org.json.JSONException;
import org.json.JSONObject;

public class view_native_layout extends RelativeLayout {
    private FrameLayout nativeLayout;
    /**
     * Elements are also cast to View in getVisiableInterface, so each manager must be a View.
     */
    private List<NativeManagerInterface> managers = new ArrayList<>();
    private Context context;

    /**
     * Holds the manager to show next; after a manager is shown this moves to its successor, which
     * makes the runs rotate.
     */
    NativeManagerInterface currentManager;
    NativeAdLayoutListener listener;
    private boolean paused = false;


    private String tag = "view_native_layout";


    view_fb_native_view fbNativeView;


    public view_native_layout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init_layout();
    }


    /**
     * Created while the view is constructed, so loopRunnable runs on the thread that built the
     * view.
     */
    Handler handler = new Handler();
    int delay = 10000;
    /**
     * Reset by loadRateInfo; loopRunnable stops rescheduling itself after 100 posts.
     */
    int loopCount = 0;


    Runnable loopRunnable = new Runnable() {

        @Override
        public void run() {
            if (managers == null) {
                return;
            }
            try {
                if (managers.size() > 0) {

                    if (currentManager == null) {
                        // The first pick goes to the Facebook view only if its rate admits
                        // rateRandom; otherwise it goes to the first manager in the list.
                        if (fbNativeView != null && rateRandom <= adRateItem.getFbRate()) {
                            currentManager = fbNativeView;
                        } else {
                            currentManager = managers.get(0);
                        }
                    }
                    // Stays true unless at least one manager is both rate-available and
                    // successful; only then is anything shown.
                    boolean isAllFaild = true;
                    for (int i = 0; i < managers.size(); i++) {
                        if (isAdAvailable(managers.get(i))) {
                            if (managers.get(i).getIsSuccess()) {
                                isAllFaild = false;
                            }
                        }
                    }
                    if (!isAllFaild) {
                        if (listener != null) {
                            listener.onAdReady();
                        }
                        // Follows the chain until it reaches a manager that passes both tests. If
                        // the chain reaches null first, the call on null throws, and the catch
                        // below logs it and ends the run without rescheduling.
                        while (!(isAdAvailable(currentManager) && currentManager.getIsSuccess())) {
                            currentManager = currentManager.getNextButtonAdManager();
                        }
                        // Hiding everything before showing one keeps at most one ad visible.
                        for (int i = 0; i < managers.size(); i++) {
                            managers.get(i).hide();
                        }
                        if (isAdAvailable(currentManager) && currentManager.getIsSuccess()) {
                            currentManager.show();
                        }
                        currentManager = currentManager.getNextButtonAdManager();
                    }

                }
                // The condition reduces to !hasShowingAd && !paused && loopCount < 100, because
                // !hasShowingAd is also required on its own. The post-increment runs only when the
                // earlier terms pass, so loopCount values 0 to 99 allow the 100 reposts.
                if ((!hasShowingAd || isLoop) && !paused && !hasShowingAd && loopCount++ < 100) {
                    scheduleNextLoad();
                }
            } catch (Exception e) {
                LogUtils.e(tag, e.toString());
            } catch (Throwable e) {
                LogUtils.e(tag, e.toString());
            }
        }
    };


    boolean hasShowingAd = false;

    /**
     * Unlike loopRunnable, this path ignores the rates and looks only at getIsSuccess.
     */
    private void showAd() {
        for (int i = 0; i < managers.size(); i++) {
            // Drops null entries so the hide and show calls below do not hit null.
            if (managers.get(i) == null) {
                managers.remove(i);
            }
        }
        if (managers.size() > 0) {
            if (currentManager == null) {
                if (fbNativeView != null) {
                    currentManager = fbNativeView;
                } else {
                    currentManager = managers.get(0);
                }

            }
            boolean isOneSuccess = false;
            for (int i = 0; i < managers.size(); i++) {
                if (managers.get(i) != null) {
                    if (managers.get(i).getIsSuccess()) {
                        isOneSuccess = true;
                    }
                }
            }
            if (isOneSuccess) {
                if (listener != null) {
                    listener.onAdReady();
                }
                // A successful Facebook view always wins here, whatever its rate.
                if (fbNativeView != null && fbNativeView.getIsSuccess()) {
                    currentManager = fbNativeView;
                    for (int i = 0; i < managers.size(); i++) {
                        managers.get(i).hide();
                    }
                    currentManager.show();
                    currentManager = fbNativeView;
                } else {
                    // Walks the chain to the first successful manager; success somewhere in the
                    // list is already known at this point.
                    while (!currentManager.getIsSuccess()) {
                        currentManager = currentManager.getNextButtonAdManager();
                    }
                    for (int i = 0; i < managers.size(); i++) {
                        managers.get(i).hide();
                    }
                    currentManager.show();
                    // Resets the rotation to start from the Facebook view next time.
                    currentManager = fbNativeView;
                }

            }
        }
    }

    /**
     * Milliseconds to wait between runs when the Facebook view is neither successful nor current.
     */
    private int nativeLoopDelay = 10000;

    public void setNatvieLoopDelayed(int esc) {
        nativeLoopDelay = esc;
    }

    /**
     * Milliseconds to wait when the Facebook view has succeeded or is the current manager.
     */
    private int fbLoopDelay = 15000;

    public void setFbLoopDelayed(int esc) {
        fbLoopDelay = esc;
    }


    public void scheduleNextLoad() {
        try {
            // The Facebook view's delay (15000 ms by default) applies when it has succeeded or is
            // current; otherwise the other delay (10000 ms by default) applies.
            if (fbNativeView != null && (fbNativeView.getIsSuccess() || currentManager == fbNativeView)) {
                delay = fbLoopDelay;
            } else {
                delay = nativeLoopDelay;
            }
            boolean ha = false;
            for (int i = 0; i < managers.size(); i++) {
                if (isAdAvailable(managers.get(i))) {
                    if (managers.get(i).getIsShow()) {
                        ha = true;
                    }
                }
            }
            // When no rate-available manager is visible, the next run comes after 500 ms; for
            // example, before any ad has loaded the run is retried twice a second.
            if (!ha) {
                delay = 500;
            }
            hasShowingAd = ha;
            // With looping off and a successful Facebook view, the ad is shown at once and no run
            // is posted.
            if (!isLoop && (fbNativeView != null && fbNativeView.getIsSuccess())) {
                showAd();
            } else {
                handler.postDelayed(loopRunnable, delay);
            }
        } catch (Exception e) {
            LogUtils.e(tag, e.toString());
        } catch (Throwable e) {
            LogUtils.e(tag, e.toString());
        }

    }

    public void setNatvieAdManagerlayoutInterface(NativeAdLayoutListener nativeAdManagerlayoutInterface) {
        this.listener = nativeAdManagerlayoutInterface;
    }

    /**
     * Reset to true by init_layout; when false, scheduleNextLoad can take the immediate showAd
     * path.
     */
    boolean isLoop = true;

    public void setIsLoop(boolean isLoop) {
        this.isLoop = isLoop;
    }

    public view_native_layout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        init_layout();
    }

    /**
     * Inflates the container, clears the manager list, resets the flags and loads the HOMETOP
     * rates. Failures while loading rates are logged so construction still completes.
     */
    private void init_layout() {
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.view_home_native_layout, this, true);
        nativeLayout = (FrameLayout) findViewById(R.id.native_layout);
        managers.clear();
        isLoop = true;
        paused = false;
        try {
            loadRateInfo(NativeManagerInterface.AdType.HOMETOP);
        } catch (Exception e) {
            LogUtils.e(tag, e.toString());
        } catch (Throwable e) {
            LogUtils.e(tag, e.toString());
        }
    }

    /**
     * Stays this default item until loadRateInfo parses a non-empty list.
     */
    AdRateItem adRateItem = new AdRateItem();

    // random value in [0, 100) compared against each network's rate
    int rateRandom = 0;

    public AdRateItem getAdRateItem() {
        return adRateItem;
    }

    /**
     * A manager is available when rateRandom does not exceed its network's rate. For example, a
     * draw of 42 passes a Facebook rate of 50 but fails a rate of 40. A null manager, a null class
     * name or an unlisted name is never available.
     */
    public boolean isAdAvailable(NativeManagerInterface dap) {
        if (dap == null || dap.getClassName() == null) {
            return false;
        }
        if (dap.getClassName().equals("view_fb_native_view")) {
            return rateRandom <= adRateItem.getFbRate();
        } else if (dap.getClassName().equals("view_dap_native_view")) {
            return rateRandom <= adRateItem.getDapRate();
        } else if (dap.getClassName().equals("view_kika_native_view")) {
            return rateRandom <= adRateItem.getKikaRate();
        } else if (dap.getClassName().equals("view_batmobi_native_view")) {
            return rateRandom <= adRateItem.getBatmobiRate();
        } else if (dap.getClassName().equals("view_pingstart_native_view")) {
            return rateRandom <= adRateItem.getPingstartRate();
        } else if (dap.getClassName().equals("view_altamob_native_view")) {
            return rateRandom <= adRateItem.getAltamobRate();
        } else if (dap.getClassName().equals("view_mobjoy_native_view")) {
            return rateRandom <= adRateItem.getMobjoyRate();
        } else if (dap.getClassName().equals("view_pubnative_native_view")) {
            return rateRandom <= adRateItem.getPubnativeRate();
        } else if (dap.getClassName().equals("view_mobvista_native_view")) {
            return rateRandom <= adRateItem.getMobvistaRate();
        } else if (dap.getClassName().equals("view_yeahmobi_native_view")) {
            return rateRandom <= adRateItem.getYeahmobRate();
        }else if (dap.getClassName().equals("view_mobpower_native_view")) {
            return rateRandom <= adRateItem.getMobpowerRate();
        } else if (dap.getClassName().equals("view_self_native_view")) {
            return rateRandom <= adRateItem.getSelfRate();
        } else if (dap.getClassName().equals("view_mopub_native_view")) {
            return rateRandom <= adRateItem.getMopubRate();
        } else if (dap.getClassName().equals("view_admob_native_view")) {
            return rateRandom <= adRateItem.getAdmobRate();
        }
        return false;
    }

    /**
     * Reads the JSON from preferences and falls back to a file under external storage. The
     * fallback creates a directory named rate_info_json and reads a file with the same name inside
     * it.
     */
    public void loadRateInfo(NativeManagerInterface.AdType type) {
        String rate_info = PreferencesUtil.get(this.getContext(), "ad_rate_info", "rate_info_json");
        loopCount = 0;
        if (rate_info == null) {
            try {
                File file = new File(Environment.getExternalStorageDirectory().getPath() + "/." + this.context.getPackageName() + "/rate_info_json");
                if (!file.exists()) {
                    file.mkdirs();
                }
                String path = file.getPath() + "/rate_info_json";
                FileManager fileManager = new FileManager(context);
                rate_info = fileManager.read(path);

            } catch (Exception e) {
                LogUtils.e(tag, e.toString());
            } catch (Throwable e) {
                LogUtils.e(tag, e.toString());
            }

        }
        try {
            Random random = new Random();
            // A new draw happens before the config is checked, so availability changes even when
            // no config exists.
            rateRandom = random.nextInt(100);
            // Text shorter than 5 characters is treated as no config, which keeps the current
            // adRateItem.
            if (rate_info == null || rate_info.length() < 5) {
                return;
            } else {
                List<AdRateItem> items = AdRateItem
                        .parseList(new JSONObject(rate_info));
                if (items == null || items.size() < 1) {
                } else {
                    // The first item is the fallback, and a later item with a matching page type
                    // replaces it, so the last match wins. BANNER and CHARGE both use MainPage,
                    // SAVE and SHARE both use SharePage, and BACK has no branch, so it keeps the
                    // first item.
                    adRateItem = items.get(0);
                    for (AdRateItem rate : items) {
                        if (type == NativeManagerInterface.AdType.HOMETOP) {
                            if (rate.getPageType() == AdRateItem.PageType.HomeTop) {
                                adRateItem = rate;
                            }
                        } else if (type == NativeManagerInterface.AdType.EXIT) {
                            if (rate.getPageType() == AdRateItem.PageType.ExitApp) {
                                adRateItem = rate;
                            }
                        } else if (type == NativeManagerInterface.AdType.SHARE) {
                            if (rate.getPageType() == AdRateItem.PageType.SharePage) {
                                adRateItem = rate;
                            }
                        } else if (type == NativeManagerInterface.AdType.BANNER) {
                            if (rate.getPageType() == AdRateItem.PageType.MainPage) {
                                adRateItem = rate;
                            }
                        } else if (type == NativeManagerInterface.AdType.CHARGE) {
                            if (rate.getPageType() == AdRateItem.PageType.MainPage) {
                                adRateItem = rate;
                            }
                        } else if (type == NativeManagerInterface.AdType.SAVE) {
                            if (rate.getPageType() == AdRateItem.PageType.SharePage) {
                                adRateItem = rate;
                            }
                        }
                    }
                    LogUtils.i("view_native_layout", "getYeahmobRate2:" + adRateItem.getYeahmobRate());
                }
            }
        } catch (JSONException e) {
            LogUtils.e(tag, e.toString());
        } catch (Exception e) {
            LogUtils.e(tag, e.toString());
        } catch (Throwable e) {
            LogUtils.e(tag, e.toString());
        }
    }

    public NativeManagerInterface getCurrentNatvieManagerInterface() {
        return currentManager;
    }

    /**
     * Returns the first manager in list order that is VISIBLE, or null when none is.
     */
    public NativeManagerInterface getVisiableInterface() {
        for (NativeManagerInterface ad : managers) {
            if (((View) ad).getVisibility() == View.VISIBLE) {
                return ad;
            }
        }
        return null;
    }

    public interface NativeAdLayoutListener {
        public void onAdReady();
    }

    private boolean bigImageLightShow = false;

    /**
     * Stores the flag and pushes it to every manager already added.
     */
    public void setBigImageLightShow(boolean bigImageLightShow) {
        this.bigImageLightShow = bigImageLightShow;
        if (managers != null && managers.size() > 0) {
            for (int i = 0; i < managers.size(); i++) {
                managers.get(i).setBigImageLightShow(this.bigImageLightShow);
            }
        }
    }
}
