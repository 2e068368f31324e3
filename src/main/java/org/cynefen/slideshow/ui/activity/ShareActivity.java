/*
 * Runs the screen shown after a slideshow export, and its saved output is then played, shared or
 * set as a ringtone. If no file is given, it starts the conversion service and tracks it; if a
 * file is given, it opens in the finished state. initSave builds the input list and posts
 * startConvertService. ConvertReceiver gets progress and outcome broadcasts and forwards
 * percentages to progressHandler, while serviceChecker polls every two seconds for a service that
 * vanished without reporting. The flags saving, exiting, exitToHome and discardOutput are shared
 * by the dialogs, the receiver, the poller and onDestroy. They decide the result code, 304 or 305,
 * and whether the output file is deleted.
 */
package org.cynefen.slideshow.ui.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.bumptech.glide.Glide;
import com.prirara.video.editor.effect.cut.utils.MaskUtils;
import com.prirara.video.editor.effect.cut.utils.WindowUtils;
import com.prirara.video.editor.effect.libads.AdManager;
import com.prirara.video.editor.effect.utils.AnalyticsLogger;
import com.prirara.video.editor.effect.libads.BaseAdActivity;
import com.prirara.video.editor.effect.libads.admob.AdConfig;
import com.prirara.video.editor.effect.libads.admob.NativeAdManager;
import com.dorvaTro.videoeditor.resouce.InputRes;

import java.io.File;
import java.util.List;

import org.cyvirix.slideshow.save.VideoConvertParam;
import org.nordavia.lib.activity.ProcessDialogFragment;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import org.nordavia.lib.share.SharePackages;
import org.cynefen.slideshow.saveVideo.MVConvertService;
import org.cynefen.slideshow.utils.MediaUriUtil;
import org.cynefen.slideshow.utils.ToastUtils;
import org.bridazo.musicvideo.slideshowtemp.R;

import pl.droidsonroids.gif.GifImageView;

/**
 * All state lives in the fields below and is read from callbacks that run on the main thread.
 * ConvertReceiver, progressHandler and the click listeners are inner classes, so they read and
 * change these fields directly instead of passing values around.
 */
public class ShareActivity extends BaseAdActivity {
    /**
     * Prefix for the progress label, chosen in startSaving and initSave from param.volume: the
     * video wording for 0, 3 or 4 and the audio wording for any other value. progressHandler
     * appends " : N%" to it.
     */
    private String saveStatusText;
    /**
     * Overlay made visible while conversion runs and hidden again on STATE_SUCCESS. Its click
     * handler only shows a "still saving" toast, video or audio wording, chosen the same way as
     * the label.
     */
    private FrameLayout coverLayout;
    /**
     * Main-thread handler that carries the 100 ms delayed service start, the audio dialog updates
     * and the serviceChecker polling. onDestroy removes only serviceChecker from it.
     */
    Handler uiHandler = new Handler();
    /**
     * True from the moment conversion is requested until success, a stop or a failure is handled.
     * It gates openVideo, the play button, STATE_SUCCESS handling, the poller and the wording of
     * the exit dialogs.
     */
    private boolean saving = false;
    /**
     * While true, progressHandler drops every message. Both save paths reset it to false before
     * conversion starts.
     */
    private boolean saveAborted = false;
    private ImageView playVideoView;
    private ImageView previewVideoView;
    private TextView progressText;
    /**
     * When set, the share buttons switch targets (see the click listeners); it starts false.
     */
    private boolean chooserMode = false;
    /**
     * Set by showHomeDialog. Exits then return result code 305 instead of 304, and serviceChecker
     * stops acting.
     */
    private boolean exitToHome = false;
    /**
     * Set as soon as the back dialog opens. Together with exitToHome it tells ConvertReceiver that
     * a STATE_STOPPED broadcast is the answer to a user cancel, and it halts serviceChecker.
     */
    private boolean exiting = false;
    /**
     * Set on STATE_SUCCESS and kept across recreation by onSaveInstanceState. A recreated screen
     * then skips conversion when the output file still exists.
     */
    private boolean alreadySaved = false;
    private GifImageView gifView;
    /**
     * True when onCreate got a non-empty "uri" extra. Sharing then always uses video/mp4, and the
     * play button can open the file without a param.
     */
    private boolean fromExternalUri = false;
    /**
     * Set just before the system write-settings page opens. It tells onActivityResult that the
     * next result's requestCode is a RingtoneManager type.
     */
    private boolean awaitingWriteSettings = false;
    /**
     * Copy of the "rhythm" extra read in onCreate.
     */
    private boolean rhythm = false;

    /**
     * Empty hook that a subclass can override. It runs after a save completes in progressHandler
     * and, in onCreate, when the "rhythm" extra is true.
     */
    protected void onRhythmStart() {

    }

    /**
     * Empty hook called from onViewsReady after the share buttons are wired and before the cover,
     * preview and progress views are looked up.
     */
    protected void initExtraViews() {

    }


    /**
     * 让按钮不能老被点击
     *
     * 使用的时候，简单的这样写：
     * view.setOnClickListener(new ThrottledClickListener() {
     *     @Override
     *     public void onThrottledClick(View v) {
     *         // Your view click logic here
     *     }
     * });
     */
    abstract static class ThrottledClickListener implements View.OnClickListener {

        private boolean firstClick = true;
        // 可以调整这个时间阈值来改变节流效果的程度
        private static final long DELAY = 1000;
        /**
         * Starts at construction time rather than zero, so a click within DELAY ms of the listener
         * being created is also dropped.
         */
        private long lastClickTime = System.currentTimeMillis();

        /**
         * Both branches apply the same rule: a click passes only if at least 1000 ms have gone by
         * since the last click that passed. A dropped click does not move lastClickTime, so after
         * a pass at t, a click at t+600 is ignored and one at t+1000 goes through.
         */
        @Override
        public void onClick(View v) {
            long currentTime = System.currentTimeMillis();
            if (firstClick) {
                if (currentTime - lastClickTime >= DELAY) {
                    lastClickTime = currentTime;
                    onThrottledClick(v);
                }
                firstClick = false;
            } else {
                if (currentTime - lastClickTime >= DELAY) {
                    lastClickTime = currentTime;
                    onThrottledClick(v);
                }
            }

        }

        public abstract void onThrottledClick(View v);
    }


    /**
     * Handles MVConvertService.ACTION_CONVERT_STATE broadcasts; on API 33 and later it is
     * registered as not exported. The "state" extra chooses the branch, and a state that matches
     * none of the constants does nothing.
     */
    public class ConvertReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("state", -1);
            // Clamps "step" to 0..99 so the label never shows 100% before success. progressHandler
            // treats any value above 100 as the finished signal.
            if (state == MVConvertService.STATE_PROGRESS) {
                int step = intent.getIntExtra("step", 0);
                if (step < 0) {
                    step = 0;
                }
                if (step >= 100) {
                    step = 99;
                }
                // When a reversed clip is being added, progress uses only the upper half of the
                // bar. Step 60 becomes 50 + 0.6 * 50 = 80, so 0..99 maps to 50..99.
                int reverseQualityValue = getIntent().getIntExtra("reverseQualityValue", -1);
                if (reverseQualityValue != -1) {
                    step = 50 + (int) ((step / 100f) * 50);
                }

                // The step goes through progressHandler rather than straight to the views, so
                // every label change passes the same saveAborted check.
                Message msg = new Message();
                msg.arg1 = step;
                progressHandler.sendMessage(msg);
            } else if (state == MVConvertService.STATE_SUCCESS) {
                Log.i("Test", "MVConvertService.INTENT_RECEIVER_STATE_FINISHED !");
                // Acts only on the first success while saving. A repeated success broadcast, or
                // one that arrives after saving was cleared by a stop or failure, is ignored.
                if (!saving) {
                    return;
                }

                saving = false;
                // Clears the delete-on-destroy mark, so a finished output is kept even if the back
                // dialog was opened during saving.
                discardOutput = false;
                scanMedia(videoPath);
                alreadySaved = true;
                coverLayout.setVisibility(View.INVISIBLE);

                // 111 is simply a value above 100, which progressHandler reads as "finished"
                // rather than a percentage.
                Message msg = new Message();
                msg.arg1 = 111;
                progressHandler.sendMessage(msg);
                clearKeepScreenOn();
            } else if (state == MVConvertService.STATE_STOPPED) {
                // A stop while exiting is the reply to cancelSave. It finishes with isSaved false,
                // using 305 after the home dialog and 304 otherwise. A stop that arrives while
                // still saving, with neither exit flag set, is reported as a failure with the
                // video or audio wording.
                if (exitToHome || exiting) {
                    Intent result = new Intent();
                    result.putExtra("isSaved", false);
                    if (exitToHome) {
                        ShareActivity.this.setResult(305, result);
                    } else {
                        ShareActivity.this.setResult(304, result);
                    }
                    finish();
                } else if (saving) {
                    saving = false;
                    if (param.volume == 0 || param.volume == 3 || param.volume == 4) {
                        ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.video_is_failure), Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.audio_is_failure), Toast.LENGTH_LONG);
                    }
                    Intent result = new Intent();
                    result.putExtra("isSaved", false);
                    if (exitToHome) {
                        ShareActivity.this.setResult(305, result);
                    } else {
                        ShareActivity.this.setResult(304, result);
                    }
                    finish();
                }
            } else if (state == MVConvertService.STATE_FAILED || state == MVConvertService.STATE_KILLED
                    || state == MVConvertService.STATE_ABORTED
                    || state == MVConvertService.STATE_ERROR
                    || state == MVConvertService.STATE_CANCELED) {
                if (state == MVConvertService.STATE_KILLED) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_video_destroy), Toast.LENGTH_LONG);
                } else if (state == MVConvertService.STATE_ABORTED) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_audio_destroy), Toast.LENGTH_LONG);
                } else if (state == MVConvertService.STATE_ERROR) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_audio_destroy), Toast.LENGTH_LONG);
                } else if (state == MVConvertService.STATE_CANCELED) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.select_audio_no_decodec), Toast.LENGTH_LONG);
                }

                // Removes the partial output so a failed export leaves no file at videoPath.
                // Delete errors are only logged.
                if (videoPath != null) {
                    try {
                        File f = new File(videoPath);
                        if (f.exists()) {
                            f.delete();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                saving = false;
                clearKeepScreenOn();
                Intent result = new Intent();
                result.putExtra("isSaved", false);
                if (exitToHome) {
                    ShareActivity.this.setResult(305, result);
                } else {
                    ShareActivity.this.setResult(304, result);
                }
                finish();
            }
        }
    }


    /**
     * Runs on the main thread. arg1 is either a percentage 0..99 from ConvertReceiver or a value
     * above 100 meaning success; nothing is shown once saveAborted is set.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if ((saveAborted)) {
                return;
            }

            // The first positive step removes the spinner, while an update of 0% keeps it on
            // screen.
            if (msg.arg1 > 0) {
                //保存生成图片的时候，消除转轮
                dismissProcessDialog();
            }


            int isFinished = 0;
            // Success path, for example arg1 = 111. It swaps the animation for the preview and
            // play views and reports where the file went.
            if (msg.arg1 > 100) {
                isFinished = 1;

                // Deletes the temporary reversed clip at param.inputPath + "reverse.mp4" that
                // initSave may have placed in the input list.
                File f = new File(param.inputPath + "reverse.mp4");
                if (f.exists()) {
                    f.delete();
                }
                gifView.setVisibility(View.GONE);
                previewVideoView.setVisibility(View.VISIBLE);
                playVideoView.setVisibility(View.VISIBLE);
                progressText.setText("" + getResources().getString(R.string.video_save_finish));
                // The toast shows only the file name: for "/x/y/out.mp4" vpath is "out.mp4". A
                // path with no slash keeps the whole string, because lastIndexOf returns -1 and
                // the substring starts at 0.
                String vpath = videoPath.substring(videoPath.lastIndexOf('/') + 1);
                String ts = getResources().getString(R.string.share_to) + " : " + getResources().getString(R.string.app_name)
                        + "/\n" + vpath;
                ToastUtils.showToast(ShareActivity.this, ts, Toast.LENGTH_LONG);

                progressText.setVisibility(View.VISIBLE);

                onRhythmStart();
                // Scans the app's external files directory with no mime types and no completion
                // callback.
                MediaScannerConnection.scanFile(ShareActivity.this,
                        new String[]{getExternalFilesDir(null).getPath()}, null,
                        null /* OnScanCompletedListener */);

            } else {
                progressText.setText(saveStatusText + " : " + msg.arg1 + "%");
            }

            // After success neither the receiver nor the service is needed. Unregistering here
            // keeps later broadcasts away, and errors from either step are only logged.
            if ((isFinished == 1)) {
                try {
                    if (convertReceiver != null) {
                        unregisterReceiver(convertReceiver);
                        convertReceiver = null;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (isConvertServiceRunning()) {
                    try {
                        Intent intent = new Intent(getApplicationContext(), MVConvertService.class);
                        stopService(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Stores alreadySaved for onCreate to restore; the null check leaves the bundle untouched
        // when none is passed.
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("isAlreadySaved", alreadySaved);
        }
        super.onSaveInstanceState(savedInstanceState);
    }

    private ConvertReceiver convertReceiver = null;

    /**
     * Creates a fresh receiver on each call and keeps it in convertReceiver, so progressHandler
     * and onDestroy can unregister it. initSave calls this on both the convert path and the
     * already-saved path.
     */
    private void registerConvertReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        convertReceiver = new ConvertReceiver();
        intentFilter.addAction(MVConvertService.ACTION_CONVERT_STATE);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(convertReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(convertReceiver, intentFilter);
        }
    }

    /**
     * Entry point for a fresh export, called from onCreate. It shows the cover, the "0%" label and
     * the spinner, sets saving, then hands off to initSave, which repeats the label setup and
     * starts the service.
     */
    private void startSaving() {
        Intent intent = ShareActivity.this.getIntent();

        int reverseQualityValue = intent.getIntExtra("reverseQualityValue", -1);
        int reverStyle = intent.getIntExtra("reverStyle", -1);


        saveAborted = false;
        if (param.volume == 0 || param.volume == 3 || param.volume == 4) {
            saveStatusText = getResources().getString(R.string.video_saveing);
        } else {
            saveStatusText = getResources().getString(R.string.audio_saveing);
        }
        progressText.setText(saveStatusText + " : 0%");

        coverLayout.setVisibility(View.VISIBLE);

        saving = true;

        // Shown here and dismissed later, either by progressHandler on the first positive step or
        // by initSave when the output already exists.
        showProcessDialog();

        initSave();
    }

    private int processDialogStyle = 0;
    protected ProcessDialogFragment processDialog = null;

    /**
     * Removes any current dialog in a transaction and shows a new ProcessDialogFragment with
     * processDialogStyle and the "text" argument. Any exception is swallowed, so the spinner may
     * simply not appear.
     */
    public void showProcessDialog() {
        try {
            if (processDialog != null) {
                FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                if (fragTransaction != null) {
                    fragTransaction.remove(processDialog);
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commit();
                }
                processDialog = null;
            }

            if (processDialog == null) {
                processDialog = new ProcessDialogFragment();
                processDialog.setDialogStyle(processDialogStyle);
                Bundle args = new Bundle();
                String msg = this.getResources().getString(R.string.dlg_processing);
                args.putString("text", msg);
                processDialog.setArguments(args);
            }
            processDialog.show(getSupportFragmentManager(), "process");
        } catch (Exception e) {

        }
    }


    /**
     * Completes the input list, decides whether conversion is needed, and registers the receiver
     * last so it exists on both paths.
     */
    private void initSave() {
        Log.d("SlideShow", "initSave: timess");
        Intent intent = ShareActivity.this.getIntent();
        int reverseQualityValue = intent.getIntExtra("reverseQualityValue", -1);
        int reverStyle = intent.getIntExtra("reverStyle", -1);
        // With a reverseQualityValue extra, the reversed clip at param.inputPath + "reverse.mp4"
        // joins the inputs. reverStyle 0 replaces the first input, 1 puts the clip first, and any
        // other value appends it.
        if (reverseQualityValue != -1) {
            if (reverStyle == 0) {
                InputRes inputRes = buildInputRes(param.inputPath + "reverse.mp4", reverseQualityValue);
                param.inputResList.set(0, inputRes);
            } else if (reverStyle == 1) {
                InputRes inputRes = buildInputRes(param.inputPath + "reverse.mp4", reverseQualityValue);
                param.inputResList.add(0, inputRes);
            } else {
                InputRes inputRes = buildInputRes(param.inputPath + "reverse.mp4", reverseQualityValue);
                param.inputResList.add(inputRes);
            }
        }
        if (param == null) {
            ToastUtils.showToast(ShareActivity.this, "video param is nulll", Toast.LENGTH_LONG);
            finish();
        } else {
            // Volume 1 and 2 are the audio modes. Their share button is marked selected, and
            // InstagramClickListener then opens the ringtone dialog instead of sharing.
            if (param.volume == 1) {
                View instagramImage = findViewById(R.id.instagram_imageview);
                instagramImage.setSelected(true);
            } else if (param.volume == 2) {
                View instagramImage = findViewById(R.id.instagram_imageview);
                instagramImage.setSelected(true);
            }
            // From here on, videoPath names the conversion target. Sharing, deletion, scanning and
            // the toasts all read it.
            videoPath = param.inputPath;


            // The output counts as saved if the caller said so or an earlier instance finished,
            // but only while a file still exists at param.inputPath. Any error checking the file
            // counts as not saved.
            boolean isSaved = getIntent().getBooleanExtra("isSaved", false);

            if (alreadySaved) {
                isSaved = true;
            }

            if (isSaved) {
                try {
                    File f = new File(param.inputPath);
                    if (!f.exists()) {
                        isSaved = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    isSaved = false;
                }
            }

            if (!isSaved) {
                saveAborted = false;
                if (param.volume == 0 || param.volume == 3 || param.volume == 4) {
                    saveStatusText = getResources().getString(R.string.video_saveing);
                } else {
                    saveStatusText = getResources().getString(R.string.audio_saveing);
                }
                progressText.setText(saveStatusText + " : 0%");

                coverLayout.setVisibility(View.VISIBLE);

                saving = true;
                // The service start is delayed 100 ms after the cover and label are set. saving is
                // already true, so the receiver and serviceChecker treat the run as active.
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        startConvertService();
                    }

                }, 100);
            } else {
                // Already saved: conversion is skipped and the finished view is shown at once.
                saving = false;
                saveAborted = false;
                dismissProcessDialog();
                onSaveFinished();
                progressText.setVisibility(View.VISIBLE);
            }
        }

        registerConvertReceiver();
    }

    /**
     * Reads width, height, duration and rotation of the clip and returns an InputRes that covers
     * the whole clip, with its longer displayed side capped at reverseQualityValue. It returns
     * null if the file is missing or any of width, height or duration is zero or absent.
     */
    private InputRes buildInputRes(String inputPath, int reverseQualityValue) {
        File file = new File(inputPath);
        if (file.exists()) {
            MediaMetadataRetriever m = new MediaMetadataRetriever();
            m.setDataSource(inputPath);

            int width = 0;
            int height = 0;
            int durationMs = 0;

            String w = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            if (!TextUtils.isEmpty(w)) {
                width = Integer.parseInt(w);
            }

            String h = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            if (!TextUtils.isEmpty(h)) {
                height = Integer.parseInt(h);
            }

            String d = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (!TextUtils.isEmpty(d)) {
                durationMs = Integer.parseInt(d);
            }

            int orientation = 0;
            String degrees = m.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            if (!TextUtils.isEmpty(degrees)) {
                orientation = Integer.parseInt(degrees);
            }

            // Brings the rotation into 0..360: -90 becomes 270 and 450 becomes 90, while exactly
            // 360 is kept.
            while (orientation < 0) {
                orientation += 360;
            }
            while (orientation > 360) {
                orientation -= 360;
            }

            try {
                m.release();
            } catch (Exception mdr) {
                mdr.printStackTrace();
            }

            if (height != 0 && width != 0 && durationMs != 0) {
                InputRes inputResItem = new InputRes();
                // A clip that already fits keeps its size: the rotation goes in volume, the width
                // in filterIndex and the height in orientation.
                if (width <= reverseQualityValue && height <= reverseQualityValue) {
                    inputResItem.volume = orientation;
                    inputResItem.filterIndex = width;
                    inputResItem.orientation = height;
                } else {
                    int wh = width;
                    int hh = height;

                    // For a 90 or 270 rotation the displayed width is the stored height, so the
                    // two are swapped before scaling.
                    if (orientation == 90 || orientation == 270) {
                        wh = height;
                        hh = width;
                    }
                    // The longer side is set to the limit, and the shorter one is scaled and
                    // rounded up to even. For 1920x1080 at rotation 0 with a limit of 720, hh =
                    // 1080 * 720 / 1920 = 405, raised to 406, and wh = 720. At rotation 90 the
                    // swap gives wh 406 and hh 720.
                    if (wh >= hh) {
                        hh = (int) (hh * reverseQualityValue * 1.0f / wh);
                        if (hh % 2 != 0) {
                            hh = hh + 1;
                        }
                        wh = reverseQualityValue;
                    } else {
                        wh = (int) (wh * reverseQualityValue * 1.0f / hh);
                        if (wh % 2 != 0) {
                            wh = wh + 1;
                        }
                        hh = reverseQualityValue;
                    }

                    inputResItem.volume = orientation;
                    inputResItem.filterIndex = wh;
                    inputResItem.orientation = hh;
                }
                // Takes the whole clip: it starts at 0, and endTime and sourceOffset are both the
                // duration in ms.
                inputResItem.mediaPath = inputPath;
                inputResItem.type = 0;
                inputResItem.startTime = 0;
                inputResItem.endTime = inputResItem.sourceOffset = durationMs;
                inputResItem.kind = 1;
                inputResItem.isImage = false;

                return inputResItem;
            }
        }

        return null;
    }


    private String videoPath;
    private VideoConvertParam param;

    /**
     * Matches the full class name of MVConvertService against the running services list.
     */
    private boolean isConvertServiceRunning() {
        return isServiceRunning(this, "org.cynefen.slideshow.saveVideo.MVConvertService");
    }

    /**
     * Sends ACTION_SEND with no package, so any app that matches can take it, and starts it
     * without a chooser. The MIME type is video/mp4 for an external file or for param.volume 0, 3
     * or 4. Otherwise it is audio/mp3 when param.isMirror is set, else audio/wav.
     */
    private void shareVideoIntent(Uri fileUri) {

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setPackage(null);


        if (!fromExternalUri) {
            if (param.volume == 0 || param.volume == 3 || param.volume == 4) {
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_TITLE, "Share Video");
            } else {
                if (param.isMirror) {
                    intent.setType("audio/mp3");
                } else {
                    intent.setType("audio/wav");
                }
                intent.putExtra(Intent.EXTRA_TITLE, "Share Audio");
            }
        } else {
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_TITLE, "Share Video");
        }

        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));

        startActivity(intent);
    }

    /**
     * These views belong to the audio dialog and are reassigned each time showAudioPlayDialog
     * runs. prepareAudioPlayer and ProgressUpdater need them assigned first.
     */
    ImageView audioPlayImage;
    SeekBar timeSeekBar;
    TextView curTimeView;
    /**
     * True only while the user drags the seek bar, so the progress that ProgressUpdater sets does
     * not seek the player back.
     */
    boolean seeking = false;
    int audioDuration = 0;
    MediaPlayer audioPlayer = null;

    /**
     * Mutes before pausing; playAudio restores the volume. On error the player is released and set
     * to null, so later play, pause and seek calls do nothing until prepareAudioPlayer runs again.
     */
    private void pauseAudio() {
        if (audioPlayer != null) {
            try {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.setVolume(0, 0);
                    audioPlayer.pause();
                }
            } catch (Exception e) {
                e.printStackTrace();

                if (audioPlayer != null) {
                    audioPlayer.release();
                    audioPlayer = null;
                }
            }
        }
    }

    /**
     * Releases any previous player, opens param.inputPath, and sets the bar maximum and time label
     * to the full duration; 125000 ms shows "02:05". Failures are logged, and any player still
     * held is released.
     */
    public void prepareAudioPlayer() {
        try {
            if (audioPlayer != null) {
                audioPlayer.release();
            }
            audioPlayer = MediaPlayer.create(ShareActivity.this, Uri.parse(param.inputPath));
            audioDuration = audioPlayer.getDuration();
            audioPlayer.setVolume(1, 1);
            timeSeekBar.setMax(audioDuration);
            curTimeView.setText(String.format("%02d:%02d", (audioDuration / 1000 / 60), (audioDuration / 1000) % 60));

            // On completion it waits 100 ms, then resets the bar, the play button and the position
            // to the start, so the next play begins at 0.
            audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    uiHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            timeSeekBar.setProgress(0);
                            audioPlayImage.setSelected(false);
                            seekAudio(0);
                        }
                    }, 100);
                }

            });
        } catch (Exception e) {
            e.printStackTrace();

            try {
                if (audioPlayer != null) {
                    audioPlayer.release();
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Seeks and sets the label to the requested position, not the reported one; 61500 ms gives
     * "01:01".
     */
    private void seekAudio(int amsec) {
        if (audioPlayer != null) {
            try {
                audioPlayer.seekTo(amsec);
                curTimeView.setText(String.format("%02d:%02d", (amsec / 1000 / 60), (amsec / 1000) % 60));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Looping is turned off on each start so completion fires and the dialog resets.
     */
    private void playAudio() {
        if (audioPlayer != null) {
            try {
                audioPlayer.setVolume(1, 1);
                audioPlayer.start();
                audioPlayer.setLooping(false);
            } catch (Exception e) {
                e.printStackTrace();

                if (audioPlayer != null) {
                    audioPlayer.release();
                    audioPlayer = null;
                }
            }
        }
    }

    /**
     * Refreshes the bar and label about every 100 ms while playing. It posts the next run first,
     * and only while more than 100 ms remain: with a duration of 5000, position 4950 ends the
     * chain and jumps to the end. A pause ends the chain because isPlaying is then false.
     */
    class ProgressUpdater implements Runnable {
        @Override
        public void run() {
            if (audioPlayer != null) {
                try {
                    if (audioPlayer.isPlaying()) {
                        int amsec = audioPlayer.getCurrentPosition();
                        if ((amsec + 100) < audioDuration) {
                            uiHandler.postDelayed(new ProgressUpdater(), 100);

                            timeSeekBar.setProgress(amsec);
                            curTimeView.setText(String.format("%02d:%02d", (amsec / 1000 / 60), (amsec / 1000) % 60));
                        } else {
                            audioPlayImage.setSelected(false);
                            seekAudio(audioDuration);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Builds the audio dialog with the saved-to path text, a play/pause toggle and the seek bar.
     * The views are bound before the player is created, and the player is released when the dialog
     * is dismissed.
     */
    private void showAudioPlayDialog() {
        final Dialog dialog = new Dialog(ShareActivity.this, R.style.ShareDialogTheme);
        View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.layout_audio_play_dialog, null);
        dialog.setContentView(view);

        String vpath = videoPath.substring(videoPath.lastIndexOf('/') + 1);
        String ts = getResources().getString(R.string.share_to) + " : " + getResources().getString(R.string.app_name)
                + "/\n" + vpath;
        TextView audioPathText = (TextView) view.findViewById(R.id.audioPath);
        audioPathText.setText(ts);

        audioPlayImage = (ImageView) view.findViewById(R.id.audio_paly_img);
        timeSeekBar = (SeekBar) view.findViewById(R.id.timeSeekBar);
        curTimeView = (TextView) view.findViewById(R.id.curTimeView);
        view.findViewById(R.id.audio_paly_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toggle state is the image's selected flag, where selected means playing.
                // Each start also begins one ProgressUpdater chain.
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (audioPlayImage.isSelected()) {
                            audioPlayImage.setSelected(false);
                            pauseAudio();
                        } else {
                            audioPlayImage.setSelected(true);
                            playAudio();
                            uiHandler.postDelayed(new ProgressUpdater(), 100);
                        }
                    }
                });
            }
        });

        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seeks only during a user drag. Progress set from code, by ProgressUpdater or the
                // completion reset, does not move playback.
                if (seeking) {
                    seekAudio(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seeking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seeking = false;
            }
        });

        // Releasing on dismiss means each reopen builds a new player through prepareAudioPlayer.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (audioPlayer != null) {
                    try {
                        if (audioPlayer.isPlaying()) {
                            audioPlayer.pause();
                        }
                        audioPlayer.release();
                        audioPlayer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        prepareAudioPlayer();

        // The player is prepared before this check. If the screen is closing, the dialog is not
        // shown and onDestroy releases the player.
        if (isFinishing()) {
            return;
        }
        dialog.show();

        // Sized after show, at 300 x 170 dp, centered, on a rounded background.
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.radius_bg2);

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = DisplayUtils.dipToPx(this, 300);
        wl.height = DisplayUtils.dipToPx(this, 170);
        dialog.getWindow().setAttributes(wl);
    }

    /**
     * Opens the output in an external viewer. It does nothing while saving, or when videoPath is
     * null or the file is missing, and it logs any error from building the URI.
     */
    private void openVideo() {
        if (saving) {
            return;
        }

        if (videoPath == null) {
            return;
        }

        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            return;
        }

        try {
            Uri fileUri = getFileUri(videoPath);
            openVideoWith(fileUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the file to the media store. The completion callback posts an empty task, and any
     * exception is ignored.
     */
    private void scanMedia(String mediaPath) {
        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{mediaPath}, null, (s2, uri) -> uiHandler.post(() -> {}));
        } catch (Exception e) {

        }
    }

    private void clearKeepScreenOn() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * The poller is scheduled before the service starts, with its first check 2 s later. The whole
     * param is sent as the "param" extra, and on Android O and later the service is started with
     * startForegroundService.
     */
    private void startConvertService() {
        uiHandler.postDelayed(serviceChecker, 2000);

        Intent intent = new Intent(getApplicationContext(), MVConvertService.class);

        intent.putExtra("param", param);

        keepScreenOn();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

    }

    /**
     * Every 2 s while saving, it checks that the service still runs. If the service is gone
     * without a broadcast, it shows the failure toast, deletes the partial output and finishes
     * with 304. It stops rescheduling once saving is false or an exit flag is set.
     */
    private Runnable serviceChecker = new Runnable() {
        @Override
        public void run() {
            if (exitToHome || exiting) {
                return;
            }

            if (saving) {
                if (!isConvertServiceRunning()) {
                    saving = false;
                    if (param.volume == 0 || param.volume == 3 || param.volume == 4) {
                        ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.video_is_failure), Toast.LENGTH_LONG);
                    } else {
                        ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.audio_is_failure), Toast.LENGTH_LONG);
                    }

                    if (videoPath != null) {
                        try {
                            File f = new File(videoPath);
                            if (f.exists()) {
                                f.delete();
                            }
                        } catch (Exception e) {
                            ;
                        }
                    }

                    Intent result = new Intent();
                    result.putExtra("isSaved", false);
                    setResult(304, result);
                    finish();
                } else {
                    uiHandler.postDelayed(serviceChecker, 2000);
                }
            }
        }
    };

    /**
     * The authority is the app package plus ".fileProvider", which has to match the FileProvider
     * declared for the app, or getUriForFile throws.
     */
    private Uri getFileUri(String filePath) {
        return FileProvider.getUriForFile(getApplicationContext(), getPackageName() + ".fileProvider", new File(filePath));
    }

    /**
     * If the service is running, it is stopped, and the screen waits for STATE_STOPPED, which
     * finishes it because an exit flag is set. If the service is not running, or stopService
     * throws, the screen finishes here with isSaved false.
     */
    private void cancelSave() {
        if (isConvertServiceRunning()) {
            try {
                Intent intent = new Intent(ShareActivity.this, MVConvertService.class);
                stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
                Intent result = new Intent();
                result.putExtra("isSaved", false);
                if (exitToHome) {
                    setResult(305, result);
                } else {
                    setResult(304, result);
                }
                finish();
            }
        } else {
            Intent result = new Intent();
            result.putExtra("isSaved", false);
            if (exitToHome) {
                setResult(305, result);
            } else {
                setResult(304, result);
            }
            finish();
        }
    }

    /**
     * Kept on from startConvertService until the success or failure branch of ConvertReceiver
     * calls clearKeepScreenOn.
     */
    private void keepScreenOn() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Shows the finished view without going through progressHandler. It is used when the file
     * already exists: an external "uri", or an output already saved. The file is scanned only when
     * the "rhythm" extra is true.
     */
    private void onSaveFinished() {
        gifView.setVisibility(View.GONE);
        previewVideoView.setVisibility(View.VISIBLE);
        playVideoView.setVisibility(View.VISIBLE);
        progressText.setText("" + getResources().getString(R.string.video_save_finish));
        String vpath = videoPath.substring(videoPath.lastIndexOf('/') + 1);
        String ts = getResources().getString(R.string.share_to) + " : " + getResources().getString(R.string.app_name)
                + "/\n" + vpath;
        ToastUtils.showToast(ShareActivity.this, ts, Toast.LENGTH_LONG);

        Intent intent = getIntent();
        boolean isRythmStar = intent.getBooleanExtra("rhythm",false);
        if (isRythmStar){
            scanMedia(videoPath); //建立在节奏视请下
        }

        Log.d("SlideShow", "afterSaved: 保存成功了"+ts);
    }

    /**
     * The spinner is dismissed on the UI thread. exiting, and discardOutput when saving, are set
     * as soon as the dialog opens; while discardOutput holds, onDestroy deletes the output, and
     * only a success broadcast clears it.
     */
    private void showBackDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProcessDialog();
            }
        });
        exiting = true;
        if (saving) {
            discardOutput = true;
        }

        View view = View.inflate(this, R.layout.dialog_exit_view, null);
        final AlertDialog dialog = new AlertDialog.Builder(ShareActivity.this).create();
        TextView dialogTextView = (TextView) view.findViewById(R.id.dialog_text);
        if (saving) {
            dialogTextView.setText(R.string.is_saving_are_you_back);
        } else {
            dialogTextView.setText(R.string.are_you_back);
        }
        view.findViewById(R.id.view_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming while saving stops the service and lets the receiver finish the
                // screen. Otherwise it finishes now with 304, reporting isSaved true unless the
                // output was marked for discard.
                if (saving) {
                    cancelSave();
                } else {
                    Intent result = new Intent();
                    if (discardOutput) {
                        result.putExtra("isSaved", false);
                    } else {
                        result.putExtra("isSaved", true);
                    }

                    setResult(304, result);
                    AnalyticsLogger.logEvent(ShareActivity.this, "ShareActivity", "ShareActivity", "shareback");
                    finish();
                }
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.view_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (isFinishing()) {
            return;
        }
        // The layout is attached only after show; if the screen is already finishing, nothing is
        // shown.
        dialog.show();
        dialog.setContentView(view);

    }

    /**
     * Works like the back dialog, but sets exitToHome, so its exits use 305. A confirmed exit
     * after saving also adds "share_home" true and logs "sharehome".
     */
    protected void showHomeDialog() {
        exitToHome = true;
        View view = View.inflate(this, R.layout.dialog_exit_view, null);
        final AlertDialog dialog = new AlertDialog.Builder(ShareActivity.this).create();
        TextView dialogTextView = (TextView) view.findViewById(R.id.dialog_text);
        if (saving) {
            dialogTextView.setText(R.string.is_saving_are_you_quite);
        } else {
            dialogTextView.setText(R.string.are_you_back);
        }
        view.findViewById(R.id.view_yes).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // While saving, the same cancelSave path is used as for back, and the receiver
                // then returns 305 with isSaved false.
                if (saving) {
                    cancelSave();
                } else {
                    Intent result = new Intent();
                    result.putExtra("share_home", true);
                    result.putExtra("isSaved", true);
                    if (exitToHome) {
                        setResult(305, result);
                    } else {
                        setResult(304, result);
                    }
                    dialog.dismiss();
                    AnalyticsLogger.logEvent(ShareActivity.this, "ShareActivity", "ShareActivity", "sharehome");
                    finish();
                }
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.view_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        Window window = dialog.getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        if (isFinishing()) {
            return;
        }
        dialog.show();
        dialog.setContentView(view);
    }


    /**
     * Teardown runs in this order: the spinner, the preview bitmap, the discarded output, the
     * audio player, the receiver and service, then the poller. Each step's errors are caught so
     * the next steps still run.
     */
    @Override
    protected void onDestroy() {
        dismissProcessDialog();

        if (previewBitmap != null) {
            if (!previewBitmap.isRecycled()) {
                previewBitmap.recycle();
            }
            previewBitmap = null;
        }

        // Deletes the output when the user left during saving and no success arrived to clear the
        // mark.
        if (discardOutput) {
            discardOutput = false;
            if (videoPath != null) {
                try {
                    File f = new File(videoPath);
                    if (f.exists()) {
                        f.delete();
                    }
                } catch (Exception e) {
                    ;
                }
            }
        }

        try {
            if (audioPlayer != null) {
                if (audioPlayer.isPlaying()) {
                    audioPlayer.pause();
                }
                audioPlayer.release();
                audioPlayer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (convertReceiver != null) {
                unregisterReceiver(convertReceiver);
                convertReceiver = null;
            }
            // Stops a conversion that is still running so it does not carry on after the screen is
            // gone; errors are ignored.
            if (isConvertServiceRunning()) {
                Intent intent = new Intent(getApplicationContext(), MVConvertService.class);
                stopService(intent);
            }
        } catch (Throwable ex) {

        }
        super.onDestroy();
        // Removes the pending poll so serviceChecker does not fire after destruction. Other tasks
        // posted on uiHandler stay queued.
        if (uiHandler != null) {
            uiHandler.removeCallbacks(serviceChecker);
        }
    }

    /**
     * Set when the back dialog opens during saving and cleared on success. If still set in
     * onDestroy, the file at videoPath is deleted.
     */
    boolean discardOutput = false;

    /**
     * The back key opens the confirmation dialog, super is not called, and false is returned for
     * every key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog();
        }
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    AlertDialog homeDialog;
    AlertDialog exitDialog;
    FrameLayout nativeLayout;
    private ViewGroup adContainer;
    private boolean adShown;

    /**
     * Closes these dialogs if they were assigned, so none stays attached while the screen is
     * paused.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (homeDialog != null) {
            homeDialog.dismiss();
        }
        if (exitDialog != null) {
            exitDialog.dismiss();
        }
    }

    /**
     * Searches getRunningServices for an exact class name. A null or empty list gives false. On
     * recent Android versions the list covers only the caller's own services.
     */
    public boolean isServiceRunning(final Context context, final String className) {
        final ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        final List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);

        if (services == null) {
            return false;
        }
        if (services.size() <= 0) {
            return false;
        }

        for (int i = 0; i < services.size(); i++) {
            if (services.get(i).service.getClassName().toString().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Dismisses while allowing state loss, then also removes the fragment in a transaction. The
     * field is nulled so showProcessDialog creates a new one.
     */
    @Override
    public void dismissProcessDialog() {
        try {
            if (processDialog != null) {
                processDialog.dismissAllowingStateLoss();
                FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                if (processDialog != null) {
                    if (fragTransaction != null) {
                        fragTransaction.remove(processDialog);
                        fragTransaction.addToBackStack(null);
                        fragTransaction.commit();
                    }
                }

                processDialog = null;
            }
        } catch (Exception e) {
            ;
        }
    }


    /**
     * Sets the style for the next showProcessDialog and removes any current dialog through a
     * transaction, without calling dismiss.
     */
    public void resetProcessDialog(int processDialogStyle) {
        this.processDialogStyle = processDialogStyle;

        try {
            if (processDialog != null) {
                FragmentTransaction fragTransaction = getSupportFragmentManager().beginTransaction();
                if (fragTransaction != null) {
                    fragTransaction.remove(processDialog);
                    fragTransaction.addToBackStack(null);
                    fragTransaction.commit();
                }
                processDialog = null;
            }
        } catch (Exception e) {
            ;
        }
    }

    Bitmap previewBitmap = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowUtils.applyWindowStyle(this, false);

        setContentView(R.layout.activity_share_video);

        // Style 1 is set before startSaving can show the spinner.
        resetProcessDialog(1);

        alreadySaved = false;
        exitToHome = false;
        exiting = false;
        discardOutput = false;
        // Restores alreadySaved so initSave skips conversion for an output that a previous
        // instance finished.
        if (savedInstanceState != null) {
            alreadySaved = savedInstanceState.getBoolean("isAlreadySaved", false);
        }

        // Views are bound before startSaving and onSaveFinished use progressText, coverLayout and
        // the preview views.
        onViewsReady();

        Intent intent = getIntent();
        videoPath = intent.getStringExtra("uri");
        param = (VideoConvertParam) intent.getParcelableExtra("param");

        rhythm = intent.getBooleanExtra("rhythm",false);

        // An empty "uri" means the project in param is exported now. Otherwise the given path is
        // an existing file, and the screen opens in the finished state.
        if (TextUtils.isEmpty(videoPath)) {
            startSaving();
            // By now initSave has set videoPath to param.inputPath, so Glide loads the preview
            // from the output path.
            Glide.with(ShareActivity.this).load(videoPath).into(previewVideoView);
        } else {
            fromExternalUri = true;
            dismissProcessDialog();
            onSaveFinished();
        }

        if (rhythm){
            onRhythmStart(); //如果是节奏视频的话
        }



        adContainer = findViewById(R.id.native_layout);



        // Result ads are requested once. The share ad is tried again each time the foreground
        // state emits, and the observer is tied to this screen's lifecycle.
        AdManager.getInstance().loadResultAds(false);

        AdManager.getInstance().getForegroundState().observe(this, b -> loadShareAd());
    }

    /**
     * Shows one native ad in adContainer. It skips when "share_na_as" is disabled or the container
     * already has a child. If nothing shows now, it waits for load-state changes and removes that
     * observer after a successful show.
     */
    private void loadShareAd() {
        if (!AdConfig.isShowEnabled("share_na_as")) return;
        if (adContainer.getChildCount() != 0) return;

        adShown = NativeAdManager.getInstance().showAd(adContainer, "share");
        if (!adShown) {
            AdManager.getInstance().getLoadState().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean loaded) {
                    adShown = NativeAdManager.getInstance().showAdInGroup(adContainer, "share", false);
                    if (adShown) {
                        AdManager.getInstance().getLoadState().removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * The target depends on chooserMode: SharePackages.instagramPackage when it is set,
     * SharePackages.facebookPackage otherwise.
     */
    private class FacebookClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent(ShareActivity.this, "ShareActivity", "ShareActivity", "share_facebook");
            if (chooserMode) {
                shareToApp(SharePackages.instagramPackage);
            } else {
                shareToApp(SharePackages.facebookPackage);
            }
        }
    }

    private class WhatsAppClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent(ShareActivity.this, "ShareActivity", "ShareActivity", "share_whatsapp");
            shareToApp(SharePackages.whatsappPackage);

        }
    }

    /**
     * For param.volume 1 or 2 this button opens the ringtone dialog instead of sharing. Otherwise
     * it shares to SharePackages.qqPackage in chooser mode, or SharePackages.instagramPackage
     * outside it.
     */
    private class InstagramClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent(ShareActivity.this, "ShareActivity", "ShareActivity", "share_instagram");
            if (param != null && (param.volume == 1 || param.volume == 2)) {
                showRingtoneDialog();
            } else if (chooserMode) {
                shareToApp(SharePackages.qqPackage);
            } else {
                shareToApp(SharePackages.instagramPackage);
            }

        }
    }

    /**
     * In chooser mode it sends the file through a system chooser with a subject and body text, and
     * the wording follows the same video/audio rule. Outside chooser mode it shares to
     * SharePackages.youtubePackage after an install check.
     */
    private class EmailClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent(ShareActivity.this, "ShareActivity", "ShareActivity", "share_email");

            if (chooserMode) {
                Intent intent = new Intent(Intent.ACTION_SEND);
                if (fromExternalUri || (param.volume == 0 || param.volume == 3 || param.volume == 4)) {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Share Video");// 主题
                    intent.putExtra(Intent.EXTRA_TEXT, "Video create by " + getResources().getString(R.string.app_name));// 正文
                } else {
                    intent.putExtra(Intent.EXTRA_SUBJECT, "Share Audio");// 主题
                    intent.putExtra(Intent.EXTRA_TEXT, "Audio create by " + getResources().getString(R.string.app_name));// 正文
                }

                Uri uri = getFileUri(videoPath);
                intent.putExtra(Intent.EXTRA_STREAM, uri);
                intent.setType("plain/text");
                startActivityForResult(Intent.createChooser(intent, "share"), 10001);
            } else {
                if (!MaskUtils.isAppInstalled(ShareActivity.this, SharePackages.youtubePackage)) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG);
                } else {
                    shareToApp(SharePackages.youtubePackage);
                }
            }
        }
    }

    /**
     * Shares to any app. It prefers a FileProvider URI and falls back to a media-scan URI only if
     * getUriForFile returns null; an exception ends the click with no share.
     */
    private class ShareMoreClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            AnalyticsLogger.logEvent(ShareActivity.this, "ShareActivity", "ShareActivity", "share_more");
            if (videoPath == null) {
                return;
            }

            File videoFile = new File(videoPath);
            if (!videoFile.exists()) {
                return;
            }

            try {
                Uri fileUri = getFileUri(videoPath);
                if (fileUri != null) {
                    shareVideoIntent(fileUri);
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            try {
                MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                    public void onScanCompleted(String path, Uri uri) {
                        if (uri != null) {
                            Log.e("tag", uri.toString() + "  2");
                            shareVideoIntent(uri);
                        }
                    }
                });
            } catch (Exception e) {
                ;
            }
        }
    }

    /**
     * Wires every button and looks up the views that the save and finish paths use. It must run
     * before startSaving or onSaveFinished.
     */
    public void onViewsReady() {
        findViewById(R.id.share_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBackDialog();
            }
        });

        // Uses the throttled listener, so repeated taps within a second open the home dialog only
        // once.
        findViewById(R.id.ly_video_share_top_home).setOnClickListener(new ThrottledClickListener() {
            @Override
            public void onThrottledClick(View v) {
                onHomeClicked();
            }
        });

        findViewById(R.id.share_instagram).setOnClickListener(new InstagramClickListener());
        findViewById(R.id.share_facebook).setOnClickListener(new FacebookClickListener());
        findViewById(R.id.share_whatsapp).setOnClickListener(new WhatsAppClickListener());
        findViewById(R.id.share_email).setOnClickListener(new EmailClickListener());
        findViewById(R.id.share_more).setOnClickListener(new ShareMoreClickListener());

        nativeLayout = findViewById(R.id.native_layout);


        // Sets the divider to 85% of the screen width, so a 1080 px screen gives 918 px. It is
        // changed in place during onCreate, before the first layout pass.
        View shareToBgLineView = findViewById(R.id.share_to_bg_line);
        ViewGroup.LayoutParams lp = shareToBgLineView.getLayoutParams();
        lp.width = (int) (DisplayUtils.getScreenWidth(this) * 0.85f);


        initExtraViews();

        coverLayout = (FrameLayout) this.findViewById(R.id.share_cover);
        coverLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromExternalUri || (param.volume == 0 || param.volume == 3 || param.volume == 4)) {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.video_is_saving), Toast.LENGTH_LONG);
                } else {
                    ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.audio_is_saving), Toast.LENGTH_LONG);
                }
            }
        });

        gifView = (GifImageView) this.findViewById(R.id.share_gif);

        previewVideoView = (ImageView) this.findViewById(R.id.preview_video);
        playVideoView = (ImageView) this.findViewById(R.id.play_video);

        // The cover starts hidden, and startSaving or initSave shows it when conversion begins.
        coverLayout.setVisibility(View.INVISIBLE);
        progressText = (TextView) this.findViewById(R.id.txt_video_save_progress);
        progressText.setText(getResources().getString(R.string.video_save_finish));
        // When a param exists and nothing is saving, audio modes 1 and 2 open the player dialog
        // and other modes open the video viewer. Otherwise only an external file is opened,
        // through openVideo, which still refuses while saving.
        playVideoView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (param != null && !saving) {
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (param.volume == 1 || param.volume == 2) {
                                showAudioPlayDialog();
                            } else {
                                openVideo();
                            }
                        }
                    });
                } else {
                    if (fromExternalUri) {
                        openVideo();
                    }
                    return;
                }
            }

        });
    }

    /**
     * Protected hook for the home button; here it opens the home dialog.
     */
    protected void onHomeClicked() {
        showHomeDialog();
    }

    /**
     * Shares to one package. It returns silently on an empty package, a null or missing file, and
     * toasts when the app is not installed. A running conversion service is stopped before
     * sending.
     */
    public void shareToApp(final String packageName) {
        if (packageName == null || packageName.length() <= 0) {
            return;
        }
        if (videoPath == null) {
            return;
        }

        File videoFile = new File(videoPath);
        if (!videoFile.exists()) {
            return;
        }

        if (!MaskUtils.isAppInstalled(this, packageName)) {
            ToastUtils.showToast(ShareActivity.this, getResources().getString(R.string.warning_no_installed), Toast.LENGTH_LONG);
            return;
        }

        if (isConvertServiceRunning()) {
            try {
                Intent intent = new Intent(getApplicationContext(), MVConvertService.class);
                stopService(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            Uri fileUri = getFileUri(videoPath);
            if (fileUri != null) {
                shareToPackage(packageName, fileUri);
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            MediaScannerConnection.scanFile(getApplicationContext(), new String[]{videoPath}, null, new MediaScannerConnection.OnScanCompletedListener() {
                public void onScanCompleted(String path, Uri uri) {
                    if (uri != null) {
                        shareToPackage(packageName, uri);
                    }
                }
            });
        } catch (Exception e) {
            ;
        }

    }

    /**
     * Uses the same MIME rules as shareVideoIntent but targets packageName and starts for result
     * with 10001. onActivityResult ignores that result unless awaitingWriteSettings is set.
     */
    private void shareToPackage(final String packageName, Uri fileUri) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, fileUri);
        intent.setPackage(packageName);

        if (!fromExternalUri) {
            if (param.volume == 0 || param.volume == 3 || param.volume == 4) {
                intent.setType("video/mp4");
                intent.putExtra(Intent.EXTRA_TITLE, "Share Video");
            } else {
                if (param.isMirror) {
                    intent.setType("audio/mp3");
                } else {
                    intent.setType("audio/wav");
                }
                intent.putExtra(Intent.EXTRA_TITLE, "Share Audio");
            }
        } else {
            intent.setType("video/mp4");
            intent.putExtra(Intent.EXTRA_TITLE, "Share Video");
        }
        intent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.app_name));

        startActivityForResult(intent, 10001);
    }

    private void openVideoWith(Uri videoUri) {
        if (videoUri == null) {
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(videoUri, "video/*");
            Intent chooser = Intent.createChooser(intent, "open video with:");
            startActivity(chooser);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the existing media store entry for videoPath if MediaUriUtil finds one and sets only
     * the flag for the chosen type. Otherwise it inserts a new audio row that describes the file.
     * It then makes that URI the default for the type and toasts the outcome.
     */
    private void setRingtone(int type) {
        Uri cacheUri = MediaUriUtil.findMediaUri(this, videoPath);

        Uri newUri = null;
        if (cacheUri != null) {
            ContentValues values = new ContentValues(1);
            // A type other than the three RingtoneManager constants leaves values empty.
            switch (type) {

                case RingtoneManager.TYPE_RINGTONE:
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    break;
                case RingtoneManager.TYPE_NOTIFICATION:
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    break;
                case RingtoneManager.TYPE_ALARM:
                    values.put(MediaStore.Audio.Media.IS_ALARM, true);
                    break;
            }
            getContentResolver().update(cacheUri, values, null, null);
            newUri = cacheUri;
        } else {
            File newRingtoneFile = new File(videoPath);
            long length = newRingtoneFile.length();
            String mFileName = "" + getResources().getText(R.string.app_name);
            ContentValues values = new ContentValues();

            values.put(MediaStore.MediaColumns.DATA, videoPath);
            values.put(MediaStore.MediaColumns.TITLE, newRingtoneFile.getName());
            values.put(MediaStore.MediaColumns.SIZE, length);
            values.put(MediaStore.Audio.AudioColumns.ARTIST, mFileName);
            values.put(MediaStore.Audio.AudioColumns.DURATION, param.musicVolume - param.backgroundType);
            values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mpeg");
            values.put(MediaStore.Audio.Media.IS_RINGTONE, type == RingtoneManager.TYPE_RINGTONE);
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, type == RingtoneManager.TYPE_NOTIFICATION);
            values.put(MediaStore.Audio.Media.IS_ALARM, type == RingtoneManager.TYPE_ALARM);
            values.put(MediaStore.Audio.Media.IS_MUSIC, false);

            // The insert goes to the audio collection for the file's storage volume; a null result
            // from insert leads to "Set failed!".
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(newRingtoneFile.getAbsolutePath());
            newUri = getContentResolver().insert(uri, values);
        }

        if (newUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(ShareActivity.this, type, newUri);
            ToastUtils.showToast(this, "Set success!", Toast.LENGTH_SHORT);
        } else {
            ToastUtils.showToast(this, "Set failed!", Toast.LENGTH_SHORT);
        }
    }

    /**
     * 设置铃声，需要先检查权限
     */
    private void checkWriteSettingsAndSetRingtone(final Activity owner, int type) {
        // On API 23 and later, changing the default ringtone needs the write-settings grant.
        // Without it, the settings page opens with the request code set to the type (1 ringtone, 2
        // notification, 4 alarm), so onActivityResult can finish the job. Errors are logged.
        try {
            if (Build.VERSION.SDK_INT >= 23) {
                if (Settings.System.canWrite(owner)) {
                    setRingtone(type);
                } else {
                    // The flag is set before launching, so onActivityResult treats the next result
                    // as the return from settings.
                    awaitingWriteSettings = true;
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    // 没有获取权限，需要先动态获取
                    intent.setData(Uri.parse("package:" + owner.getPackageName()));
                    owner.startActivityForResult(intent, type);
                }
            } else {
                setRingtone(type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Three-choice dialog for ringtone, notification or alarm, sized 300 x 260 dp after show. It
     * returns early, and again before show, if the screen is finishing.
     */
    private void showRingtoneDialog() {
        if (isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(ShareActivity.this, R.style.ShareDialogTheme);
        final View view = View.inflate(this, R.layout.dialog_ringtone_setting_mv, null);
        dialog.setContentView(view);

        final RadioGroup rg_ringtone = view.findViewById(R.id.rg_ringtone);
        // Resets all three choices to the menu color, then gives the checked one the accent color.
        rg_ringtone.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ((RadioButton) view.findViewById(R.id.rb_ringtone)).setTextColor(getResources().getColor(R.color.colorMenuText));
                ((RadioButton) view.findViewById(R.id.rb_notification)).setTextColor(getResources().getColor(R.color.colorMenuText));
                ((RadioButton) view.findViewById(R.id.rb_alarm)).setTextColor(getResources().getColor(R.color.colorMenuText));
                ((RadioButton) view.findViewById(checkedId)).setTextColor(getResources().getColor(R.color.theme_assistant_color));
            }
        });

        view.findViewById(R.id.btn_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        view.findViewById(R.id.btn_positive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Maps the checked button to a type. Anything other than ringtone or notification,
                // including nothing checked (-1), becomes alarm.
                int rb_id = rg_ringtone.getCheckedRadioButtonId();
                int ringtone = rb_id == R.id.rb_ringtone ? RingtoneManager.TYPE_RINGTONE
                        : rb_id == R.id.rb_notification ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_ALARM;
                checkWriteSettingsAndSetRingtone(ShareActivity.this, ringtone);
                dialog.dismiss();
            }
        });
        if (isFinishing()) {
            return;
        }
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(R.drawable.radius_bg2);

        WindowManager.LayoutParams wl = window.getAttributes();
        wl.gravity = Gravity.CENTER;
        wl.width = DisplayUtils.dipToPx(this, 300);
        wl.height = DisplayUtils.dipToPx(this, 260);
        dialog.getWindow().setAttributes(wl);
    }

    /**
     * Acts only after a trip to write settings, where requestCode carries the ringtone type. The
     * flag is cleared first, so share results with 10001 never reach setRingtone.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (awaitingWriteSettings && Build.VERSION.SDK_INT >= 23) {
            awaitingWriteSettings = false;
            if (Settings.System.canWrite(this)) {
                setRingtone(requestCode);
            } else {
                ToastUtils.showToastRes(this, R.string.permission__never_askagain, Toast.LENGTH_SHORT);
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


}
