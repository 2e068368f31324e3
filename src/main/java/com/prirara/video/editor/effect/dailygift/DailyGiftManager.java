/*
 * Holds one process-wide GiftHistory behind a lazily created singleton; GiftResRemote fills it and
 * observers read it. GiftHistory is a small observable holder: observe registers an observer and
 * replays the current list, and setValue stores a copy of the list and pushes it to every
 * registered observer on the caller's thread.
 */
package com.prirara.video.editor.effect.dailygift;

import androidx.lifecycle.Observer;

import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the history of the daily gifts the user has got, newest first, and tells its observers
 * each time it changes.
 */
public class DailyGiftManager {
    private static DailyGiftManager instance;
    private final GiftHistory giftHistory = new GiftHistory();

    /**
     * synchronized so two first callers on different threads cannot create two managers.
     */
    public static synchronized DailyGiftManager getInstance() {
        if (instance == null) {
            instance = new DailyGiftManager();
        }
        return instance;
    }

    public GiftHistory getGiftHistory() {
        return giftHistory;
    }

    /**
     * The got gifts; an observer gets the current list at once (when there is one) and every
     * later list.
     */
    public static class GiftHistory {
        /**
         * CopyOnWriteArrayList lets an observer register from inside onChanged while setValue is
         * iterating, without a ConcurrentModificationException.
         */
        private final List<Observer<List<EffectRes>>> observers = new CopyOnWriteArrayList<>();
        private List<EffectRes> value;

        public void observe(Observer<List<EffectRes>> observer) {
            observers.add(observer);
            if (value != null) {
                observer.onChanged(value);
            }
        }

        /**
         * Replaces the history and tells every observer.
         */
        public void setValue(List<EffectRes> list) {
            value = new ArrayList<>(list);
            for (Observer<List<EffectRes>> observer : observers) {
                observer.onChanged(value);
            }
        }
    }
}
