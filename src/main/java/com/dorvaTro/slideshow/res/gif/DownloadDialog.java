/*
 * Shows a non-cancelable download dialog whose bar follows real progress until it reaches
 * finishPercent, then fills itself one step at a time on a Timer and reports completion. show()
 * resets the flags and views and displays the dialog, then callers feed updateProgress. Timer
 * ticks run on a background thread and post every view change through handler. The cancel layout
 * is the user's only way to close it, and it tells the listener whether the bar was still
 * unfinished.
 */
package com.dorvaTro.slideshow.res.gif;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Timer;
import java.util.TimerTask;

import org.bridazo.musicvideo.slideshowtemp.R;

public class DownloadDialog {
    private Context context;
    private AlertDialog dialog;
    private View dialogView;
    private FrameLayout adContainer;
    private FrameLayout cancelLayout;
    private ProgressBar progressBar;
    private TextView progressText;
    private TextView hintText;
    private ImageView downloadIcon;
    /**
     * Static, so it is shared by every instance: the threshold at which real progress hands over
     * to the simulated fill.
     */
    public static int finishPercent = 30;
    /**
     * Nothing in this class changes it, so onFinished always receives false.
     */
    private boolean autoClose = false;
    private DownloadListener listener;
    /**
     * Set only when the user cancels before the bar is full and cleared by show(); it makes
     * updateProgress ignore input and suppresses onFinished.
     */
    private boolean cancelled = false;
    private boolean timerStarted = false;
    /**
     * The no-argument constructor binds to the Looper of the thread that builds the dialog, which
     * must be the UI thread for the posted view updates to be legal.
     */
    Handler handler = new Handler();

    /**
     * cancel receives true only if the bar was below its max at the click; onFinished receives the
     * autoClose value.
     */
    public interface DownloadListener {
        void cancel(boolean cancelled);

        void onFinished(boolean autoClose);
    }

    public DownloadDialog(Context context) {
        this.context = context;
        initViews();
    }

    private void initViews() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        dialogView = View.inflate(context, R.layout.layout_dialog_download_with_ad, null);
        progressBar = dialogView.findViewById(R.id.pb_download_res);
        progressText = dialogView.findViewById(R.id.tv_progress);
        adContainer = dialogView.findViewById(R.id.ly_nativead);
        cancelLayout = dialogView.findViewById(R.id.fl_cancle);
        cancelLayout.setVisibility(View.VISIBLE);
        hintText = dialogView.findViewById(R.id.text_hint);
        downloadIcon = dialogView.findViewById(R.id.download_down_icon);
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (progressBar != null) {
                    // A click after the bar is full does not count as a cancellation, so the
                    // listener gets false.
                    if (progressBar.getProgress() < progressBar.getMax()) {
                        cancelled = true;
                    }

                }
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }
                if (listener != null) {
                    listener.cancel(cancelled);
                }
            }
        });

        // The view is not set on the builder; show() sets it once the dialog is showing.
        dialog = builder.create();
    }

    private void resetProgress() {
        if (progressBar != null) {
            progressBar.setProgress(0);
        }
        if (progressText != null) {
            progressText.setText("0%");
        }

    }


    /**
     * Adds one to the bar every 20 ms after a 20 ms delay. Starting from 30 it takes at least 71
     * ticks, about 1.4 s, to reach 100 and then compute 101, which ends the Timer and switches to
     * the finished state.
     */
    private void startProgressTimer(boolean autoClose) {
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (cancelled) {
                    this.cancel();
                }
                final int progress = progressBar.getProgress() + 1;
                // Any step outside 1 to 100, in practice 101 once the bar is full, ends the run.
                if (progress <= 100 && progress > 0) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            progressBar.setProgress(progress);
                            progressText.setText(progress + "%");
                        }
                    });
                } else {
                    this.cancel();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {


                            if (downloadIcon != null) {
                                downloadIcon.setVisibility(View.VISIBLE);
                            }
                            if (progressText != null) {
                                progressText.setVisibility(View.GONE);
                            }
                            // The finished state swaps the percentage text for the icon;
                            // resetViews restores them for the next show.
                            hintText.setText("Downloaded");
                            if (listener != null) {
                                // A cancel that happened before this post runs suppresses the
                                // callback.
                                if (!cancelled) {
                                    listener.onFinished(autoClose);
                                }

                            }
                        }
                    });

                }
            }
        }, 20, 20);
    }

    public void dismiss() {
        if(dialog!=null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }

    /**
     * Returns the views to the downloading state at 0%; show() calls it before displaying.
     */
    public void resetViews() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (downloadIcon != null) {
            downloadIcon.setVisibility(View.GONE);
        }
        if (progressText != null) {
            progressText.setVisibility(View.VISIBLE);
        }
        resetProgress();
    }

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * Call after show(). Values go to the bar as given; once cancelled they are ignored until the
     * next show().
     */
    public void updateProgress(int progress) {
        if (cancelled) {
            return;
        }
        if (progressBar != null) {
            progressBar.setProgress(progress);
            progressText.setText(progress + "%");
        }

        // The first call at or above finishPercent starts the Timer. Later calls do not start
        // another one until the dialog is shown again.
        if (progress >= finishPercent && !timerStarted) {
            timerStarted = true;
            startProgressTimer(autoClose);
        }
    }

    public void show() {
        // Both flags must be cleared so a new run can start its Timer and report completion.
        cancelled = false;
        timerStarted = false;
        if (dialog == null) {
            initViews();
        }
        resetViews();
        // Back press and outside touches cannot close it, leaving the cancel layout as the only
        // user exit.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        hintText.setText("Downloading");
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the inflated layout's own background
            // visible.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        // Set after show(), when the window exists, replacing the AlertDialog's default content
        // with the inflated layout.
        dialog.setContentView(dialogView);
    }
}
