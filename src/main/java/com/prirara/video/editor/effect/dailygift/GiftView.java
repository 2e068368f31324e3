/*
 * A vertical LinearLayout, built in code, with a title, the gift's name and a get button. While
 * started, it observes GiftResRemote's offer and shows the offer's first element. The button runs
 * a rewarded ad through RewardAdManager; only when the reward is earned does it claim the effect
 * through GiftResRemote and hand it to OnResClickListener. onStart and onStop run only once the
 * view has been added as an observer to a Lifecycle.
 */
package com.prirara.video.editor.effect.dailygift;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.Observer;
import androidx.lifecycle.OnLifecycleEvent;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectOnlineRes;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.utils.RewardAdManager;

import java.util.List;

/**
 * The gift page of the effects tab: shows today's gift; the user gets it by watching a rewarded
 * ad to the end, and the effect then opens like any other. Follows the offer while its
 * lifecycle owner is started.
 */
public class GiftView extends LinearLayout implements LifecycleObserver {
    private final TextView nameView;
    private final Button getButton;
    private EffectRes gift;
    private OnResClickListener onResClickListener;
    /**
     * Kept as one field so that removeObserver in onStop removes the exact instance onStart added;
     * a fresh method reference would not match it.
     */
    private final Observer<List<EffectRes>> offerObserver = this::showOffer;

    public GiftView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        TextView title = new TextView(context);
        title.setText(R.string.gift_view_title);
        title.setGravity(Gravity.CENTER);
        addView(title);
        nameView = new TextView(context);
        nameView.setGravity(Gravity.CENTER);
        addView(nameView);
        getButton = new Button(context);
        getButton.setText(R.string.gift_view_get);
        getButton.setOnClickListener(v -> watchForGift());
        addView(getButton);
        // Starts in the no-gift state, with the placeholder name and a disabled button, until the
        // first offer arrives.
        showOffer(null);
    }

    public void setOnResClickListener(OnResClickListener listener) {
        this.onResClickListener = listener;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onStart() {
        // Asks for an ad each time the page starts, ahead of any tap.
        RewardAdManager.getInstance(getContext()).fetchAd();
        // observeForever is used because the view is not itself a LifecycleOwner. LiveData also
        // replays the current offer at once, if one is set.
        GiftResRemote.getInstance(getContext()).getRemoteEffects().observeForever(offerObserver);
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onStop() {
        GiftResRemote.getInstance(getContext()).getRemoteEffects().removeObserver(offerObserver);
    }

    private void showOffer(List<EffectRes> offer) {
        gift = (offer == null || offer.isEmpty()) ? null : offer.get(0);
        nameView.setText(gift == null ? getContext().getString(R.string.gift_view_none) : gift.getName());
        getButton.setEnabled(gift != null);
    }

    private void watchForGift() {
        // The gift is captured at tap time, so an offer change while the ad plays does not change
        // which effect is claimed.
        final EffectRes offered = gift;
        // Null or a non-online effect means there is nothing to claim, so the tap is ignored.
        if (!(offered instanceof EffectOnlineRes)) {
            return;
        }
        RewardAdManager.getInstance(getContext()).showAdIfAvailable(activity(), new RewardAdManager.RewardCallback() {
            @Override
            public void onAdUnavailable() {
                Toast.makeText(getContext(), R.string.no_reward, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onRewardEarned(boolean success) {
                if (!success) {
                    Toast.makeText(getContext(), R.string.no_reward, Toast.LENGTH_SHORT).show();
                    return;
                }
                // The claim runs before the listener, so the offer has already been recomputed by
                // the time the effect is opened.
                GiftResRemote.getInstance(getContext()).claim((EffectOnlineRes) offered);
                if (onResClickListener != null) {
                    onResClickListener.onResClick(offered);
                }
            }
        });
    }

    private Activity activity() {
        Context context = getContext();
        // Unwraps ContextWrapper layers until an Activity is found. The view must be created from
        // an Activity or from a context that wraps one, otherwise the cast at the end fails.
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return (Activity) context;
    }

    /**
     * Told when the user opens the gift effect.
     */
    public interface OnResClickListener {
        void onResClick(EffectRes res);
    }
}
