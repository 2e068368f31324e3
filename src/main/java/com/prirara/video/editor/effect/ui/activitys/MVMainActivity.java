/*
 * Home screen. The video and photo entry buttons go through requestMediaPermission to
 * MainActivityPermissions, which calls back one of the pick methods once access is held. Each pick
 * method opens MVGalleryActivity and hands it an MVVideoEditActivity intent to launch after the
 * selection. onCreate turns ads on, attaches or reuses the effect list fragment and, on a fresh
 * start, forwards a file sent back from the result screen to the editor. Back first tries an
 * interstitial once per instance, then shows the gift dialog, whose choices either finish the
 * activity or open the fragment's gift page.
 */
package com.prirara.video.editor.effect.ui.activitys;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.prirara.video.editor.effect.R;
import com.prirara.video.editor.effect.dailygift.GiftDialog;
import com.prirara.video.editor.effect.effectnew.ui.EffectListFragment;
import com.prirara.video.editor.effect.helper.InterstitialLauncher;
import com.prirara.video.editor.effect.helper.StartupHelper;
import com.prirara.video.editor.effect.gallery.model.GalleryMediaUtils;
import com.prirara.video.editor.effect.gallery.model.MediaStoreEntry;
import com.prirara.video.editor.effect.gallery.view.MVGalleryActivity;
import com.prirara.video.editor.effect.libads.AdManager;
import com.prirara.video.editor.effect.libads.BaseAdActivity;
import com.prirara.video.editor.effect.utils.AnalyticsLogger;
import com.dorvaTro.slideshow.db.MVGifLibrary;

import org.nordavia.lib.service.DMImageMediaItem;

import java.io.File;
import java.util.ArrayList;

public class MVMainActivity extends BaseAdActivity {

    private View settingsButton;

    private EffectListFragment effectFragment;

    /**
     * Set on the first Back press, so the interstitial is attempted at most once for this
     * instance.
     */
    private boolean exitPromptShown = false;

    /**
     * Type 1 asks for video access and type 3 for photo access. From API 33 the runtime media
     * permissions are requested, and below it the legacy storage pair. Any other value does
     * nothing.
     */
    private void requestMediaPermission(final int requestType) {
        if (requestType == 1) {
            if (Build.VERSION.SDK_INT >= 33) {
                MainActivityPermissions.requestVideo(this);
            } else {
                MainActivityPermissions.requestVideoLegacy(this);
            }
        } else if (requestType == 2) {
            // type 2 has no action
        } else if (requestType == 3) {
            if (Build.VERSION.SDK_INT >= 33) {
                MainActivityPermissions.requestPhoto(this);
            } else {
                MainActivityPermissions.requestPhotoLegacy(this);
            }
        }
    }

    /**
     * Opens the gallery for a single video. The editor intent rides along as next_activity_intent
     * with MEDIA_TYP 2, matching media_type 2, for the gallery to start after the pick. Reached
     * through the legacy permission path.
     */
    public void pickVideo() {
        Intent editorIntent = new Intent(this, MVVideoEditActivity.class);
        editorIntent.putExtra("MEDIA_TYP", 2);
        Intent galleryIntent = new Intent(this, MVGalleryActivity.class);
        galleryIntent.putExtra("max_select_pic_number_key", 1);
        galleryIntent.putExtra("show_people_tip_key", false);
        galleryIntent.putExtra("next_activity_intent", editorIntent);
        galleryIntent.putExtra("media_type", 2);
        startActivity(galleryIntent);
        AnalyticsLogger.logEvent(this, "home_category", "button", "Magic");
    }

    /**
     * Same extras as pickVideo. MainActivityPermissions calls this one from the API 33+ permission
     * path.
     */
    public void pickVideoAlt() {
        Intent editorIntent = new Intent(this, MVVideoEditActivity.class);
        editorIntent.putExtra("MEDIA_TYP", 2);
        Intent galleryIntent = new Intent(this, MVGalleryActivity.class);
        galleryIntent.putExtra("max_select_pic_number_key", 1);
        galleryIntent.putExtra("show_people_tip_key", false);
        galleryIntent.putExtra("next_activity_intent", editorIntent);
        galleryIntent.putExtra("media_type", 2);
        startActivity(galleryIntent);
        AnalyticsLogger.logEvent(this, "home_category", "button", "Magic");
    }

    /**
     * Photo flow: up to 60 pictures may be picked, against 1 for video, and both the editor and
     * the gallery get type 1.
     */
    public void pickPhoto() {
        Intent editorIntent = new Intent(this, MVVideoEditActivity.class);
        editorIntent.putExtra("MEDIA_TYP", 1);
        Intent galleryIntent = new Intent(this, MVGalleryActivity.class);
        galleryIntent.putExtra("max_select_pic_number_key", 60);
        galleryIntent.putExtra("show_people_tip_key", false);
        galleryIntent.putExtra("next_activity_intent", editorIntent);
        galleryIntent.putExtra("media_type", 1);
        startActivity(galleryIntent);
        AnalyticsLogger.logEvent(this, "home_category", "button", "photo");
    }

    /**
     * Same extras as pickPhoto, reached from the API 33+ permission path.
     */
    public void pickPhotoAlt() {
        Intent editorIntent = new Intent(this, MVVideoEditActivity.class);
        editorIntent.putExtra("MEDIA_TYP", 1);
        Intent galleryIntent = new Intent(this, MVGalleryActivity.class);
        galleryIntent.putExtra("max_select_pic_number_key", 60);
        galleryIntent.putExtra("show_people_tip_key", false);
        galleryIntent.putExtra("next_activity_intent", editorIntent);
        galleryIntent.putExtra("media_type", 1);
        startActivity(galleryIntent);
        AnalyticsLogger.logEvent(this, "home_category", "button", "photo");
    }

    /**
     * Button taps only start the permission flow. The gallery opens from MainActivityPermissions
     * once access is held.
     */
    private void bindCategoryButtons() {
        View videoBtn = findViewById(R.id.MV_VIEW_ID_VIDEO_ENTRY);
        View photoBtn = findViewById(R.id.MV_VIEW_ID_PHOTO_ENTRY);
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermission(1);
            }
        });
        photoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestMediaPermission(3);
            }
        });
    }

    private void bindSettingsButton() {
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openSettings();
            }
        });
    }

    private void openSettings() {
        startActivity(new Intent(this, MVSettingActivity.class));
    }

    private void bindSettingsButtonPlaceholder() {
    }

    /**
     * The result screen's edit opens home with its file ("video_data"; "video_type" 1 for an
     * image, 0 for a video): the file goes on to the editor as the gallery hands a pick on.
     */
    private void editResult(Intent data) {
        // Any launch without this action, including a plain start, leaves the home screen as it
        // is.
        if (!"video_edit".equals(data.getStringExtra("action"))) {
            return;
        }
        // Example: video_type 1 builds an image item and sends MEDIA_TYP 1. A missing or different
        // value gives a video item and MEDIA_TYP 2.
        boolean image = data.getIntExtra("video_type", 0) == 1;
        MediaStoreEntry entry = new MediaStoreEntry(null);
        // video_data must be present whenever the action is video_edit, because new File(null)
        // throws NullPointerException.
        entry.setFileUri(Uri.fromFile(new File(data.getStringExtra("video_data"))));
        ArrayList<DMImageMediaItem> items = new ArrayList<>();
        items.add(image ? GalleryMediaUtils.buildImageItem(this, entry) : GalleryMediaUtils.buildVideoItem(this, entry));
        startActivity(new Intent(this, MVVideoEditActivity.class).putExtra("MEDIA_TYP", image ? 1 : 2)
                .putParcelableArrayListExtra("video_and_image", items));
    }

    @Override
    public void onBackPressed() {
        // On the first press, if the interstitial is shown, Back does nothing more. Later presses,
        // or a first press where show returns false, fall through to the gift dialog.
        if (!exitPromptShown) {
            exitPromptShown = true;
            InterstitialLauncher launcher = new InterstitialLauncher(true, true);
            if (launcher.show(this)) {
                return;
            }
        }
        GiftDialog giftDialog = new GiftDialog(this, new GiftDialog.GiftDialogListener() {
            @Override
            public void onExit() {
                finish();
            }

            @Override
            public void onOpenGift() {
                // Relies on effectFragment, which onCreate sets on both of its branches.
                effectFragment.showGiftViewPage();
            }
        });
        giftDialog.show();
    }

    @Override
    protected String getAppOpenTag() {
        return "home";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Ads are initialized before the home-ready and enabled flags are set.
        AdManager.getInstance().initAds();
        AdManager.getInstance().setHomeReady(true);
        AdManager.getInstance().setAdsEnabled(true);
        bindSettingsButtonPlaceholder();
        MVGifLibrary.init(this);
        bindCategoryButtons();
        // Must be found before bindSettingsButton runs, because that method sets a listener on it
        // and would throw on null.
        settingsButton = findViewById(R.id.MV_ID_HOME_SETTING_AKBTN);
        getPreferences(MODE_PRIVATE);
        bindSettingsButton();
        StartupHelper.init(this);
        new InterstitialLauncher(true, false).show(this);
        // After a recreation, the fragment manager has already restored the fragment under this
        // tag. It is reused here instead of adding a second copy.
        androidx.fragment.app.Fragment existing = getSupportFragmentManager().findFragmentByTag("effect_fragment");
        if (existing instanceof EffectListFragment) {
            effectFragment = (EffectListFragment) existing;
        } else {
            effectFragment = EffectListFragment.newInstance();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.MV_INCLUDE_ALBUM_EFFECTS, effectFragment, "effect_fragment");
            transaction.commit();
        }
        // A home recreated later has already handed its file on.
        if (savedInstanceState == null) {
            editResult(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A granted result continues to the matching pick method. A denial is ignored, so the user
        // has to tap the button again.
        MainActivityPermissions.handlePermissionResult(this, requestCode, grantResults);
    }
}
