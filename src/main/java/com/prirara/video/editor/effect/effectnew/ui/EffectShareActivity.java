/*
 * Shows a saved image or video and offers ways to share it, edit it again or return home, while
 * also loading native and interstitial ads. onCreate reads the file path from the "uri" extra, or
 * from "uri_video", which marks the item as a video. It turns that path into a content Uri, loads
 * a preview bitmap and then calls setupViews to wire the buttons. Video shares go through
 * shareToPackage or a plain ACTION_SEND, while image shares are delegated to helper classes.
 * showOverlay, hideOverlay and onKeyDown share the overlayShown flag, so back closes an open
 * overlay before leaving the screen.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.Observer;

import com.blankj.utilcode.util.UriUtils;
import com.prirara.video.editor.effect.cut.utils.EffectView;
import com.prirara.video.editor.effect.cut.utils.MaskUtils;
import com.prirara.video.editor.effect.cut.utils.WindowUtils;
import com.prirara.video.editor.effect.cut.utils.share.GenericShareHelper;
import com.prirara.video.editor.effect.cut.utils.share.ShareTargetAHelper;
import com.prirara.video.editor.effect.cut.utils.share.ShareTargetBHelper;
import com.prirara.video.editor.effect.cut.utils.share.TwitterShareHelper;
import com.prirara.video.editor.effect.helper.InterstitialLauncher;
import com.prirara.video.editor.effect.libads.AdManager;
import com.prirara.video.editor.effect.libads.BaseAdActivity;
import com.prirara.video.editor.effect.libads.admob.AdConfig;
import com.prirara.video.editor.effect.libads.admob.NativeAdManager;
import com.prirara.video.editor.effect.ui.activitys.MVMainActivity;

import java.io.File;
import java.io.InputStream;

public class EffectShareActivity extends BaseAdActivity {
    private Bitmap previewBitmap;
    private View overlayView;
    private ImageView previewView;
    private ViewGroup adContainer;
    private ImageView coverView;
    /**
     * Set by showOverlay and cleared by hideOverlay; onKeyDown reads it to decide whether back
     * only closes the overlay.
     */
    private boolean overlayShown;
    /**
     * Set from the intent extras in onCreate; it is also handed to the editor screen and to the
     * media scanner.
     */
    private String videoPath;
    /**
     * Content Uri built from videoPath in onCreate; if it comes out null the activity finishes
     * before setupViews, so the listeners never see a null value from that step.
     */
    private Uri shareUri;
    private boolean adLoaded;
    /**
     * True only when the path came from the "uri_video" extra; it switches preview loading, the
     * tap behaviour and every share button to their video branches.
     */
    private boolean isVideo;

    /**
     * Undoes showOverlay exactly, restoring the preview and the view that is hidden alongside it.
     */
    private void hideOverlay() {
        overlayShown = false;
        overlayView.setVisibility(View.GONE);
        previewView.setVisibility(View.VISIBLE);
        findViewById(2131297203).setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE rather than GONE keeps the hidden views' space in the layout, so nothing shifts
     * while the overlay is up.
     */
    private void showOverlay() {
        overlayShown = true;
        overlayView.setVisibility(View.VISIBLE);
        findViewById(2131297203).setVisibility(View.INVISIBLE);
        previewView.setVisibility(View.INVISIBLE);
    }

    /**
     * Returns early when the "share_na_as" switch is off or the container already holds a child,
     * so repeated foreground events do not stack ads.
     */
    private void loadShareAd() {
        if (!AdConfig.isShowEnabled("share_na_as")) return;
        if (adContainer.getChildCount() != 0) return;
        adLoaded = NativeAdManager.getInstance().showAd(adContainer, "share");
        // If the first attempt fails, every later load-state change retries until one succeeds,
        // and that success removes the observer.
        if (!adLoaded) {
            // Retry once ads have finished loading
            AdManager.getInstance().getLoadState().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean loaded) {
                    adLoaded = NativeAdManager.getInstance().showAdInGroup(adContainer, "share", false);
                    if (adLoaded) AdManager.getInstance().getLoadState().removeObserver(this);
                }
            });
        }
    }

    /**
     * getFrameAtTime with no time argument lets the retriever pick a representative frame. Any
     * exception leaves the result null, and the finally block releases the native retriever on
     * every path.
     */
    public Bitmap extractVideoFrame(String videoPath) {
        MediaMetadataRetriever m = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            m.setDataSource(videoPath);
            bitmap = m.getFrameAtTime();
            m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                m.release();
            } catch (Exception ex2) {
                ex2.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Must run after previewBitmap is set, because it assigns that bitmap to both the preview and
     * the cover.
     */
    public void setupViews() {
        findViewById(2131297190).setOnClickListener((view -> {
            finish();
        }));
        findViewById(2131297196).setOnClickListener(new BackHomeListener());
        findViewById(2131297197).setOnClickListener(new ShareTargetAListener());
        findViewById(2131297194).setOnClickListener(new ShareTargetBListener());
        findViewById(2131297204).setOnClickListener(new TwitterShareListener());
        findViewById(2131297199).setOnClickListener(new ShareGenericListener());
        View ms = findViewById(2131296429);
        if (ms != null) {
            ms.setOnClickListener((view -> {
                Intent intent = new Intent(this, MVMainActivity.class);
                intent.putExtra("video_data", videoPath);
                // The editor receives 0 for a video and 1 for an image.
                intent.putExtra("video_type", !isVideo ? 1 : 0);
                intent.putExtra("action", "video_edit");
                startActivity(intent);
                // Leaves through finishNOAd instead of finish after handing the file to the
                // editor.
                finishNOAd();
            }));
        }
        if (isVideo) {
            ImageView imageView = findViewById(2131297203);
            if (imageView != null) {
                imageView.setImageResource(2131231267);
            }
        }
        overlayView = findViewById(2131297371);
        if (overlayView != null) {
            overlayView.setOnClickListener((view -> {
                hideOverlay();
            }));
        }
        previewView = (ImageView) findViewById(2131297201);
        previewView.setImageBitmap(previewBitmap);
        if (previewView != null) {
            previewView.setOnClickListener((view -> {
                // Tapping a video starts a media scan with this activity's completion listener,
                // and only if the file still exists. Tapping an image opens the overlay instead.
                if (isVideo) {
                    if (!new File(videoPath).exists()) return;
                    try {
                        // Exceptions from the scan request are swallowed, so the tap cannot crash
                        // the screen.
                        MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null, new ScanCompletedListener(this));
                    } catch (Exception e) {
                    }
                } else {
                    showOverlay();
                }
            }));
        }
        coverView = (ImageView) findViewById(2131297202);
        coverView.setImageBitmap(previewBitmap);
        // dimensionRatio makes ConstraintLayout size the cover in the bitmap's proportion. For
        // example, a 1080 by 1920 frame gives "1080:1920".
        if (coverView != null && previewBitmap != null) {
            // Match the cover's aspect ratio to the bitmap
            ViewGroup.LayoutParams lp = coverView.getLayoutParams();
            if (lp instanceof ConstraintLayout.LayoutParams) {
                ((ConstraintLayout.LayoutParams) lp).dimensionRatio = previewBitmap.getWidth() + ":" + previewBitmap.getHeight();
            } else {
                // Fresh params of size 0 by 0 mean match-constraints in ConstraintLayout, which
                // the ratio needs in order to take effect.
                ConstraintLayout.LayoutParams clp = new ConstraintLayout.LayoutParams(0, 0);
                clp.dimensionRatio = previewBitmap.getWidth() + ":" + previewBitmap.getHeight();
                coverView.setLayoutParams(clp);
            }
        }
    }

    /**
     * Returns silently for a null or empty package, a null path or a missing file. It shows a
     * toast when the target app is not installed, and otherwise sends the video straight to that
     * package.
     */
    public void shareToPackage(String pkg) {
        if (pkg != null && pkg.length() > 0) {
            if (videoPath == null) return;
            if (!new File(videoPath).exists()) return;
            if (!MaskUtils.isAppInstalled(this, pkg)) {
                Toast.makeText(this, getResources().getString(2131690112), Toast.LENGTH_LONG).show();
                return;
            }
            try {
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                shareIntent.setPackage(pkg);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_TITLE, "sharevideo");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Video Editor");
                // The result comes back under request code 10001; if no activity handles the
                // intent, the ActivityNotFoundException is only logged.
                startActivityForResult(shareIntent, 10001);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected String getAppOpenTag() {
        return "effect_share";
    }

    @Override
    protected String getBackAdTag() {
        return "effect_share";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131493031);
        WindowUtils.applyEdgeToEdge(findViewById(2131297358));

        adContainer = findViewById(2131296857);
        // Each emission of the foreground state calls loadShareAd, which fills the container once
        // and ignores later calls.
        AdManager.getInstance().loadResultAds(false);
        AdManager.getInstance().getForegroundState().observe(this, (foreground) -> {
            loadShareAd();
        });

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("uri");
        // "uri" wins when present and leaves isVideo false; the video extra is consulted only as a
        // fallback.
        if (videoPath == null || videoPath.equals("")) {
            videoPath = intent.getStringExtra("uri_video");
            if (videoPath != null && !videoPath.equals("")) {
                isVideo = true;
            }
        }
        // With neither extra usable there is nothing to show, so the screen closes straight away.
        if (videoPath == null || videoPath.equals("")) {
            finishNOAd();
            return;
        }
        // A null Uri from file2Uri would break the preview and every share, so it also closes the
        // screen.
        shareUri = UriUtils.file2Uri(new File(videoPath));
        if (shareUri == null) {
            finishNOAd();
            return;
        }
        TextView pathHintView = (TextView) findViewById(2131297139);
        // A path such as /sdcard/a.mp4 is shown as "-Save To: /sdcard/a.mp4 -".
        pathHintView.setText(String.format("-Save To: %s -", videoPath));
        pathHintView.setFocusable(true);
        pathHintView.setFocusableInTouchMode(true);
        pathHintView.requestFocus();
        // An image is decoded from the content Uri at full size. A decode failure is logged and
        // leaves previewBitmap null, and the views then get a null bitmap.
        if (!isVideo) {
            try {
                InputStream is;
                is = getContentResolver().openInputStream(shareUri);
                previewBitmap = BitmapFactory.decodeStream(is, null, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } else {
            previewBitmap = extractVideoFrame(videoPath);
        }
        // The interstitial is requested before the views are wired, without waiting for it.
        new InterstitialLauncher(false, false).show(this);
        setupViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The view's reference is cleared before recycling, so it never draws a recycled bitmap.
        if (previewView != null) {
            previewView.setImageBitmap(null);
        }
        // Recycling frees the bitmap's pixel memory right away; the isRecycled check keeps a
        // second recycle from running.
        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }
        previewBitmap = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // While the overlay is open, back only hides it and the key
        // event is consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK && overlayShown) {
            hideOverlay();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing main screen, and the "backhome"
     * extra tells it how it was reached.
     */
    private class BackHomeListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(EffectShareActivity.this, MVMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("backhome", true);
            startActivity(intent);
        }
    }

    private class ShareTargetAListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Videos go straight to the app named by PACKAGE_A; images use the helper with its
            // flag set to true.
            if (isVideo) {
                shareToPackage(EffectView.PACKAGE_A);
            } else {
                ShareTargetAHelper.shareWithFlag(EffectShareActivity.this, shareUri, true);
            }
        }
    }

    private class ShareTargetBListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same split as the other targets: videos go to the app named by PACKAGE_B, images to
            // its helper.
            if (isVideo) {
                shareToPackage(EffectView.PACKAGE_B);
            } else {
                ShareTargetBHelper.share(EffectShareActivity.this, shareUri);
            }
        }
    }

    private class TwitterShareListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Images also go to PACKAGE_C, but through the helper that adds a fixed message and
            // hashtag.
            if (isVideo) {
                shareToPackage(EffectView.PACKAGE_C);
            } else {
                TwitterShareHelper.shareWithText(EffectShareActivity.this, EffectView.PACKAGE_C,
                        "shareTwitter", "#InstaBox", shareUri);
            }
        }
    }

    /**
     * No package is set on the video intent, so the system lets the user choose any app that
     * accepts video/mp4, and no result is requested. Images are passed to GenericShareHelper.
     */
    private class ShareGenericListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (isVideo) {
                if (videoPath == null) return;
                if (!new File(videoPath).exists()) return;
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, shareUri);
                shareIntent.setType("video/mp4");
                shareIntent.putExtra(Intent.EXTRA_TITLE, "sharevideo");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "Video Editor");
                startActivity(shareIntent);
            } else {
                GenericShareHelper.share(EffectShareActivity.this, shareUri);
            }
        }
    }
}
