/*
 * A singleton that turns the EffectManager catalogue into two outputs: the gift history pushed to
 * DailyGiftManager, and a LiveData offer of at most one effect. It registers as an Observer of
 * EffectManager on creation, and refresh recomputes both outputs once at start, after a claim, and
 * whenever the catalogue notifies. refresh calls MutableLiveData.setValue, which LiveData requires
 * on the main thread, so the constructor and claim must be called there, and update posts its work
 * instead of running it inline.
 */
package com.prirara.video.editor.effect.dailygift;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectManager;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectOnlineRes;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;

import org.cynefen.slideshow.app.MVApplication;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Today's gift among the online effects: one effect not got before, offered until the user gets
 * it; after that nothing more is offered that day. Follows the effect catalogue, which loads from
 * the server, and keeps the gift history up to date.
 */
public class GiftResRemote implements Observer {
    private static GiftResRemote instance;
    private final MutableLiveData<List<EffectRes>> remoteEffects = new MutableLiveData<>();

    private GiftResRemote() {
        // Registers before the first refresh, so no catalogue change made between the two is
        // missed.
        EffectManager.getInstance().addObserver(this);
        refresh();
    }

    public static synchronized GiftResRemote getInstance(Context context) {
        if (instance == null) {
            instance = new GiftResRemote();
        }
        return instance;
    }

    /**
     * The gifts on offer: today's gift, or an empty list.
     */
    public MutableLiveData<List<EffectRes>> getRemoteEffects() {
        return remoteEffects;
    }

    /**
     * Gives the user the gift: it joins the got gifts and the history, and is no longer offered.
     */
    public void claim(EffectOnlineRes gift) {
        // refresh comes last, so the offer and history it rebuilds see the effect of both manager
        // calls.
        EffectManager.getInstance().getGift(gift, true);
        EffectManager.getInstance().resetTodayGift();
        refresh();
    }

    @Override
    public void update(Observable observable, Object arg) {
        // java.util.Observable notifies on whatever thread the manager changed on, so the refresh
        // is handed to MVApplication.post.
        MVApplication.post(this::refresh);
    }

    private void refresh() {
        EffectManager manager = EffectManager.getInstance();
        List<List<EffectRes>> groups = manager.getEffectGroupResForGallery();
        List<EffectRes> history = new ArrayList<>();
        List<String> got = manager.getGotGiftEffectRes();
        // Each got uniqid is looked up in groups 1 and up, and the first match is kept, so the
        // history follows the order of getGotGiftEffectRes; uniqids found in no group are dropped.
        for (String uniqid : got) {
            for (int g = 1; g < groups.size(); g++) {
                EffectRes res = findByUniqid(groups.get(g), uniqid);
                if (res != null) {
                    history.add(res);
                    break;
                }
            }
        }
        // An empty result leaves the previous history in place rather than clearing it.
        if (!history.isEmpty()) {
            DailyGiftManager.getInstance().getGiftHistory().setValue(history);
        }
        List<EffectRes> offer = Collections.emptyList();
        if (!isToday(manager.getLastGetGiftDate())) {
            // Group 0 holds every effect; the gift is the first not got in the later groups.
            for (int g = 1; g < groups.size(); g++) {
                EffectOnlineRes gift = manager.getTodayGift(g);
                if (gift != null) {
                    offer = Collections.singletonList(gift);
                    break;
                }
            }
        }
        remoteEffects.setValue(offer);
    }

    private static EffectRes findByUniqid(List<EffectRes> group, String uniqid) {
        for (EffectRes res : group) {
            if (res instanceof EffectOnlineRes && uniqid.equals(((EffectOnlineRes) res).getUniqid())) {
                return res;
            }
        }
        return null;
    }

    /**
     * Compares the calendar year and day of year in the default time zone. For example, a date on
     * 31 December and a now on 1 January differ in year, so a new gift is offered. A null date
     * counts as not today.
     */
    private static boolean isToday(Date date) {
        if (date == null) {
            return false;
        }
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}
