/*
 * Robolectric tests of the home screen's effects tab. homeWithEffects opens home after
 * PlaceholderServer.startForApp and pumps the main looper until the online categories have become
 * tabs. One test claims a gift, reloads the effects, checks the groups, and then strips the gift
 * from the shared EffectManager. The other checks the tab names, lock badges and native ad cell,
 * then follows a locked effect through its rewarded ad to the gallery intent.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdDelivery;
import com.google.android.material.tabs.TabLayout;
import com.prirara.video.editor.effect.AppStart;
import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.dailygift.GiftResRemote;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectManager;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectOnlineRes;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.libads.admob.TemplateView;
import com.prirara.video.editor.effect.ui.activitys.MVMainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubserver.PlaceholderServer;

/**
 * The effects tab on the home screen lists the built-in effect and the online catalogue, with a
 * native ad cell; a locked effect opens after its rewarded ad.
 */
@RunWith(RobolectricTestRunner.class)
public class EffectListFragmentTest {

    /**
     * Runs after every test: the ad test passes keys to AppStart.remoteConfig, and this calls it
     * with none.
     */
    @After
    public void clearConfig() {
        AppStart.remoteConfig();
    }

    /** Home, once the online effects have come and their tabs stand. */
    private static MVMainActivity homeWithEffects() throws Exception {
        PlaceholderServer.startForApp();
        MVMainActivity home = AppStart.home();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        // Polls up to 100 times: the sleep gives background loading real time and idleFor runs
        // main-looper work, until "All" plus two categories make three tabs. It does not fail when
        // time runs out; the assertions that follow do.
        for (int i = 0; i < 100 && tabs.getTabCount() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        return home;
    }

    @Test
    public void aClaimedGiftLeavesEveryGroupInPlaceWhenTheEffectsReload() throws Exception {
        MVMainActivity home = homeWithEffects();
        EffectManager effects = EffectManager.getInstance();
        GiftResRemote gifts = GiftResRemote.getInstance(home);
        // Claims the first remote gift; the cast requires that entry to be an EffectOnlineRes.
        gifts.claim((EffectOnlineRes) gifts.getRemoteEffects().getValue().get(0));
        shadowOf(Looper.getMainLooper()).idle();
        // Reloads the online effects; the idle that follows delivers the results before the groups
        // are read.
        effects.getOnlineRes();
        shadowOf(Looper.getMainLooper()).idle();
        // The gift's history group comes first, and both categories keep their own group.
        List<String> groups = effects.getEffectGroupNameForSimple();
        // Three groups: the gift history plus one each for Fire and Light.
        assertEquals(groups.toString(), 3, groups.size());
        assertTrue(groups.toString(), groups.containsAll(Arrays.asList("Fire", "Light")));
        // No later test may find the gift.
        effects.getGotGiftEffectRes().clear();
        // ReflectionHelpers sets the field by name, so renaming currentGiftHistory breaks this
        // line only at run time.
        ReflectionHelpers.setField(effects, "currentGiftHistory", null);
        // Reloads after the clearing, so the manager's groups are rebuilt without the gift.
        effects.getOnlineRes();
    }

    @Test
    public void homeTabListsEffectsWithLockBadgeAndAdCellAndRewardOpensLockedEffect() throws Exception {
        // Alternating keys and JSON values, set before home opens so the screen is built with
        // them.
        AppStart.remoteConfig("adshow_js", "{\"Themelist_na_as\":\"100\"}", "gift_js", "{\"gift_adshow\":\"100\"}");
        MVMainActivity home = homeWithEffects();
        TabLayout tabs = home.findViewById(R.id.tabLayout);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            names.add(((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.tv_tab_name)).getText().toString());
        }
        assertEquals("All", names.get(0));
        assertTrue(names.toString(), names.contains("Fire"));
        assertTrue(names.toString(), names.contains("Light"));

        ViewPager pager = home.findViewById(R.id.viewPager);
        // Takes the pager's first child as the list of page 0, the "All" tab.
        RecyclerView all = (RecyclerView) pager.getChildAt(0);
        EffectListAdapter adapter = (EffectListAdapter) all.getAdapter();
        assertNotNull(adapter);
        // "All" holds every effect: the built-in one and the two online ones.
        all.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        // Lays the list out 2000 px tall so that every cell exists as a child view before
        // counting.
        all.layout(0, 0, 320, 2000);
        int effects = 0;
        int locked = 0;
        View glow = null;
        for (int i = 0; i < all.getChildCount(); i++) {
            View lock = all.getChildAt(i).findViewById(R.id.iv_lock);
            if (lock == null) continue; // an ad cell
            effects++;
            if (lock.getVisibility() == View.VISIBLE) {
                locked++;
                // Keeps the last locked cell; with exactly one locked, this is Glow.
                glow = all.getChildAt(i);
            }
        }
        assertEquals(3, effects);
        // Only the locked online effect (Glow) shows the lock badge.
        assertEquals(1, locked);

        // A scroll that comes to rest loads the native ad into its cell.
        all.smoothScrollBy(0, 10);
        // 1500 ms of looper time lets the scroll finish and the ad load that follows it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // A second layout brings the adapter's update into the views before the check.
        all.layout(0, 0, 320, 2000);
        // Position 3 comes after the three effect cells; the ad's view is the cell's first child.
        assertTrue(((ViewGroup) all.findViewHolderForAdapterPosition(3).itemView).getChildAt(0) instanceof TemplateView);

        // The locked effect asks for the rewarded ad; watched to the end, it goes on to the gallery.
        shadowOf(home.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES");
        glow.performClick();
        // The dialog's download button starts the rewarded ad.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_download).performClick();
        // Advancing by PLAY_TIME_MS lets the ad play to the end so the reward is granted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AdDelivery.PLAY_TIME_MS));
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // The gallery intent carries the next activity's intent under next_activity_intent, and
        // SelName names the chosen effect.
        assertEquals("Glow", ((Intent) gallery.getParcelableExtra("next_activity_intent")).getStringExtra("SelName"));
        List<String> items = new ArrayList<>();
        // The first gallery group should hold the built-in effect and both online ones.
        for (EffectRes res : EffectManager.getInstance().getEffectGroupResForGallery().get(0)) {
            items.add(res.getName());
        }
        assertTrue(items.toString(), items.contains("Fire11"));
        assertTrue(items.toString(), items.contains("Halo"));
        assertTrue(items.toString(), items.contains("Glow"));
    }
}
