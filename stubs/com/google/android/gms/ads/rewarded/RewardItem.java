// Stand-in for Google Mobile Ads (com.google.android.gms:play-services-ads): the reward a user earned.
package com.google.android.gms.ads.rewarded;

/** The reward of a rewarded ad: an amount of a type. */
public interface RewardItem {
    int getAmount();

    String getType();
}
