/*
 * Takes a source photo and a subject mask, shows the mask as a blinking tinted overlay, then
 * renders the effect the user picks around the cut-out subject. The two bitmaps arrive either
 * through static fields of ManualAdjustMaskActivity or by loading the intent's data URI and
 * segmenting it on a worker thread. Effects come from bundled assets, downloaded online packages
 * or a gallery-picked background, and each becomes an EffectView inside mainViewContainer. Saving
 * asks that view for a frame or a video and opens EffectShareActivity. The isProcessing and
 * isSaving flags block re-entry, and this activity recycles the bitmaps it holds when it replaces
 * them or is destroyed.
 */
package com.prirara.video.editor.effect.effectnew.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.cardview.widget.CardView;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.prirara.video.editor.effect.R;
import org.cynefen.slideshow.app.MVApplication;
import com.prirara.video.editor.effect.cut.utils.WindowUtils;
import com.prirara.video.editor.effect.libads.DisplayUtils;
import com.prirara.video.editor.effect.cut.utils.bg.MvIgnoreRecycleImageView;
import com.prirara.video.editor.effect.cut.utils.saver.ImageSaver;
import com.prirara.video.editor.effect.cut.utils.saver.SaveDirectory;
import com.prirara.video.editor.effect.cut.utils.saver.SaveResultListener;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectManager;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectOnlineRes;
import com.prirara.video.editor.effect.effectnew.resmanager.EffectRes;
import com.prirara.video.editor.effect.effectnew.utils.BitmapBoundsUtil;
import com.prirara.video.editor.effect.effectnew.utils.BitmapLoader;
import com.prirara.video.editor.effect.effectnew.utils.BitmapLoader2;
import com.prirara.video.editor.effect.effectnew.utils.CenterLayoutManager;
import com.prirara.video.editor.effect.effectnew.utils.MemoryInfoUtils;
import com.prirara.video.editor.effect.effectnew.utils.SegmentationHelper;
import com.prirara.video.editor.effect.effectnew.utils.SharpenFilter;
import com.prirara.video.editor.effect.effectnew.view.BackForeWithFilterView;
import com.prirara.video.editor.effect.effectnew.view.BodyEffectView;
import com.prirara.video.editor.effect.effectnew.view.EffectFrameContract;
import com.prirara.video.editor.effect.effectnew.view.EffectFrameLayout;
import com.prirara.video.editor.effect.effectnew.view.EffectView;
import com.prirara.video.editor.effect.effectnew.view.MaskedEffectView;
import com.prirara.video.editor.effect.effectnew.view.PasteView;
import com.prirara.video.editor.effect.effectnew.view.StuffBodyView;
import com.prirara.video.editor.effect.effectnew.view.VideoComposeView;
import com.prirara.video.editor.effect.gallery.view.MVGalleryActivity;
import com.prirara.video.editor.effect.libads.BaseAdActivity;
import com.prirara.video.editor.effect.libads.AdManager;
import com.prirara.video.editor.effect.libads.admob.AdConfig;
import com.prirara.video.editor.effect.libads.admob.BannerAdManager;
import com.prirara.video.editor.effect.libads.admob.NativeAdManager;
import com.prirara.video.editor.effect.utils.RewardAdManager;
import com.prirara.video.editor.effect.weights.VideoSaveProgressView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;
import org.nordavia.lib.filter.gpu.display.GpuDisplayConfig;

/**
 * The androidx Keep annotation stops code shrinkers from removing or renaming this class.
 */
@Keep
public class CutSpiralActivity extends BaseAdActivity {

    public static final String TMP_FILE = "just.tmp";

    private final int requestProcessTime = 0;


    /**
     * Request code that onActivityResult checks for, although no code here starts an activity with
     * it.
     */
    public static final int SELECT_EFFECT_BG = 291;

    /**
     * Request code for the single-image gallery pick started by the background button; a RESULT_OK
     * reply is turned into a custom background effect by configUserPath.
     */
    public static final int REQUEST_CHOOSE_BG = 5170;
    private boolean downloadAdIsShow;
    private FrameLayout downloadAdContainer;

    /**
     * Built with no looper argument during construction, so it binds to the main looper; it
     * carries delayed UI steps and the 800 ms isProcessing resets, and onDestroy clears all of its
     * callbacks.
     */
    final Handler mHandler = new Handler();
    FrameLayout adContainer;

    /**
     * Runs on mHandlerThread. Caching the source under "src_tmp" and starting segmentation are
     * posted here so they stay off the UI thread.
     */
    Handler workHandler;
    HandlerThread mHandlerThread;
    View maskView;
    TextView progressTextView;
    private boolean adIsShow;
    /**
     * Running horizontal offset of effectRecyclerView in pixels. It is accumulated from onScrolled
     * dx and set directly after the initial jump, and the group-tab listener uses it to turn an
     * absolute item position into a relative scrollBy distance.
     */
    int scrolledX;
    /**
     * Re-entry guard. onCutBtnClicked and startSaveBitmap set it; it is cleared after an 800 ms
     * delay or by a save callback. While it is true, onSpiralItemClick ignores taps and the back
     * key is swallowed.
     */
    private boolean isProcessing = false;

    private EffectGroupAdapter galleryTopAdapter;
    // 获取的原图地址
    String srcPath;

    // 当前选中的 美化 的索引
    int curEffectIndex;
    // 当前选中的 美化 的实体类
    EffectRes curEffectRes;

    // 原图
    Bitmap srcBitmap;
    // 背景图
    Bitmap bgBitmap;
    // 前景图
    Bitmap fgBitmap;
    // 抠点 (分割点) 矩形区域
    Rect maskRect = null;
    // 抠点 (分割点)
    Bitmap maskBitmap;


    // 输出图片的 显示窗口
    MvIgnoreRecycleImageView outputImgView;
    /**
     * Tinted overlay built by createRedMaskBmp. onCutBtnClicked recycles it when the manual cut
     * screen opens, and onDestroy recycles it as well.
     */
    Bitmap outputBmp;
    // 背景图片显示 窗口
    MvIgnoreRecycleImageView bgImgView;
    // 原图显示 窗口
    MvIgnoreRecycleImageView srcImgView;
    ImageView lastShowImgView;
    // 当前正在处理事件 或者 资源准备好为 false
    boolean isStartClicke = false;


    /**
     * Guards the check-and-compute of maskRect and maskBitmap in getMaskRect, which is reached
     * from the segmentation success callback before work hops back to the UI thread.
     */
    final Object mutexLock = new Object();
    // 最终当前显示图片窗口 左右左右空间
    CardView viewContainer;
    // 底栏
    FrameLayout bottomBar;
    // 效果显示 窗口-上半部
    private ViewGroup mainViewContainer;
    // 没有 效果 的按钮
    ImageView posterNone;
    // 更改背景的按钮
    ImageView posterBg;
    // 底部的 滚动列表
    RecyclerView effectRecyclerView;

    // 美化元素 列表适配器
    EffectSimpleAdapter effectAdapter;


    // 当前 正在使用的 美化 View
    private EffectView effectView;

    /**
     * REQUEST_CUT starts ManualAdjustMaskActivity. A REQUEST_CUT_OK reply makes onActivityResult
     * read the edited source and mask back from that activity's static fields; any other reply
     * just clears those fields.
     */
    public static final int REQUEST_CUT = 292;
    public static final int REQUEST_CUT_OK = 293;
    public static final int REQUEST_CUT_FAILUER = 294;

    /**
     * Positions of the preselected effect item and its group, resolved from the SEL_NAME extra in
     * onCreate; both stay 0 when no name is given.
     */
    private int selIndex = 0;
    private int selGroupIndex = 0;
    // 去掉的 元素
    EffectRes none;

    /**
     * Last parsed effect config. getSaveBitmap reads its "width" as the render width for the saved
     * image; the custom-background path fills it with just the background's pixel width.
     */
    private JSONObject mJSONObject;

    // ViewGroup 的 原始宽
    int viewContainerWidth = 1080;
    // ViewGroup 的 原始高
    int viewContainerHeight = 1080;

    // 更改 动画时用到的 老宽度
    int oldViewContainerWidth = 1080;
    // 更改 动画时用到的 老高度
    int oldViewContainerHeight = 1080;

    // ViewGroup 当前宽度
    int curViewContainerWidth = 1080;
    // ViewGroup 当前高度
    int curViewContainerHeight = 1080;
    /**
     * Source width and height are trimmed down to multiples of this in initData; for example, 1081
     * by 1441 becomes 1080 by 1440.
     */
    final int cutScale = 2;

    // 原图最大允许的宽和高
    int MaxSize = 1440;

    /**
     * Intent extra naming the effect to preselect; EffectManager maps the name to group index,
     * item index and resource.
     */
    private static final String SEL_NAME = "SelName";
    private String requestData = null;
    boolean ClickAble = true;
    private RewardAdManager rewardAdManager;
    int showAdType;

    /**
     * Online effect whose download is in progress. onDownloadMessage ignores events for other
     * resources while it is set and accepts any when it is null, and the progress bar's tap
     * applies it.
     */
    EffectRes curDownloadEffectRes;

    private View downLoadProgressView;
    private TextView downloadProgress;
    private ProgressBar downloadProgressBar;
    private boolean isSaving = false;
    private boolean isChangedBg = false;

    private String type1;
    private String sw1;
    private String path1;
    private int w;
    private int h;

    /**
     * Main-looper handler that drives delayRunnable. hideDownloadProgressBar removes that runnable
     * from it.
     */
    private Handler downloadDelayHandler = new Handler(Looper.getMainLooper());
    private int delayStartProgress = 10;
    /**
     * Runs after a download finishes. It steps the bar from 11 up to 100 one percent every 100 ms,
     * about nine seconds from the reset value of 10, then shows "Apply" and makes the bar
     * clickable, which enables the apply-on-tap listener set in initDownLoadProgressIds.
     */
    private Runnable delayRunnable = new Runnable() {
        @Override
        public void run() {
            delayStartProgress++;
            downloadProgressBar.setProgress(delayStartProgress);
            downloadProgress.setText(delayStartProgress + "%");
            // Reposts itself until 100 is reached; closing the panel through
            // hideDownloadProgressBar stops the chain early.
            if (delayStartProgress < 100) {
                downloadDelayHandler.postDelayed(this, 100);
            } else {
                downloadProgress.setText("Apply");
                downloadProgressBar.setClickable(true);
            }
        }
    };


    /**
     * Wires the views and buttons and registers with EventBus, which onDestroy balances. It takes
     * over any bitmaps handed over by ManualAdjustMaskActivity, sizes the preview area, preselects
     * the named effect and builds both effect lists. It then loads the source from the intent only
     * when no source bitmap was handed over.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cut_square);


        WindowUtils.setStatusBarColor(this, Color.TRANSPARENT);
        WindowUtils.applyTopInset(findViewById(R.id.main_view));

        mainViewContainer = findViewById(R.id.main_view_container);

        // Fetches a rewarded ad ahead of time; showDownloadReward later shows it if one is
        // available.
        rewardAdManager = RewardAdManager.getInstance(getBaseContext());
        rewardAdManager.fetchAd();


        // Must run before any click can reach onSpiralItemClick(none), because the none
        // placeholder is created here.
        initDefaultRes();

        srcImgView = findViewById(R.id.src_img_container);
        posterNone = findViewById(R.id.p_none);
        posterBg = findViewById(R.id.p_bg);
        outputImgView = findViewById(R.id.dst_con);
        bgImgView = findViewById(R.id.bg_container);

        effectRecyclerView = findViewById(R.id.effect_recyclerView);

        viewContainer = findViewById(R.id.show_cv_container);

        bottomBar = findViewById(R.id.bottom_t_bar);

        View btnCut = findViewById(R.id.iv_cut);
        btnCut.setOnClickListener(v -> onCutBtnClicked());


        View back = findViewById(R.id.title_back);
        back.setOnClickListener(v -> onBackImpl());

        View successBtn = findViewById(R.id.success_btn);
        successBtn.setOnClickListener(v -> onShareClicked());


        EventBus.getDefault().register(this);


        maskView = findViewById(R.id.progress_mask);
        ImageView imageView = findViewById(R.id.progress_cycler_image);
        Glide.with(this).load(R.drawable.progress_m).into(imageView);

        posterNone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSpiralItemClick(none);
            }
        });

        // Opens the gallery limited to one picture; the result returns with REQUEST_CHOOSE_BG.
        posterBg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(CutSpiralActivity.this, MVGalleryActivity.class);
                intent.putExtra("max_select_pic_number_key", 1);
                intent.putExtra("show_people_tip_key", false);
                startActivityForResult(intent, REQUEST_CHOOSE_BG);

            }
        });

        // Bitmaps handed over through static fields are taken and the fields nulled at once, so
        // only this activity keeps references to them.
        srcBitmap = ManualAdjustMaskActivity.sourceBitmap;
        maskBitmap = ManualAdjustMaskActivity.resultBitmap;

        ManualAdjustMaskActivity.sourceBitmap = null;
        ManualAdjustMaskActivity.resultBitmap = null;

        // Must precede the postDelayed below, since workHandler is created here.
        initWorkThread();

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcImgView.setImageBitmap(srcBitmap);
            // Caches the source under "src_tmp" 100 ms later on the worker thread, so getSrcTmp
            // can restore it if srcBitmap is lost.
            workHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveSrcTmp();
                }
            }, 100);

        } else {
            srcImgView.setImageBitmap(null);
            // With no handed-over bitmap, the source comes from the intent's data string; initData
            // loads it further down.
            srcPath = getIntent().getDataString();
        }


        // Preview box is the screen minus 20 dp of width and 230 dp of height. On a 1080 by 2400
        // screen at density 3 this gives 1020 by 1710 pixels.
        viewContainerWidth = DisplayUtils.getScreenWidth(this) - DisplayUtils.dpToPx(this, 20);
        viewContainerHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(this, 210) - DisplayUtils.dpToPx(this, 20);

        curViewContainerWidth = viewContainerWidth;
        curViewContainerHeight = viewContainerHeight;

        outputImgView.setVisibility(View.INVISIBLE);

        // Resets flags on ManualAdjustMaskActivity; hasOriginal is set to true again only by
        // onFailedCutBtnClicked after a failed segmentation.
        ManualAdjustMaskActivity.showHint = true;
        ManualAdjustMaskActivity.hasOriginal = false;

        String selName = getIntent().getStringExtra(SEL_NAME);

        // Preselection must be resolved before initEffectView, which scrolls both lists to
        // selGroupIndex and selIndex.
        if (selName != null && selName.length() > 0) {
            EffectManager effectManager = EffectManager.getInstance();
            selGroupIndex = effectManager.getGroupIndexByName(selName);
            selIndex = effectManager.getSimpleItemIndexByName(selName);
            curEffectRes = effectManager.getGroupItemByName(selName);

        }

        initEffectView();

        if (srcBitmap == null || srcBitmap.isRecycled()) {
            initData();
        }

        // Checks again after 3.5 s and shows the warning only if the device is still offline.
        if (!isNetworkConnected(this))
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isNetworkConnected(CutSpiralActivity.this))
                        Toast.makeText(CutSpiralActivity.this, "Need access to the network toworkproperly!", Toast.LENGTH_LONG).show();
                }
            }, 3500L);

    }


    /**
     * With a usable source, starts segmentation only when no mask exists; with neither a source
     * nor a path, it shows a toast and finishes. Otherwise it loads the image at a
     * memory-dependent size, trims it to even dimensions and caches it. It then either segments it
     * or, if a mask is already present, shows the overlay after a delay.
     */
    void initData() {

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            if (maskBitmap == null || maskBitmap.isRecycled()) {
                hideBottomButton();
                autoRecognized();
            }
            return;
        } else {
            if (TextUtils.isEmpty(srcPath)) {
                Toast.makeText(this, "Please select an image!", Toast.LENGTH_LONG).show();
                finishNOAd();
                return;
            }
        }

        showProcessDialog("Load image...");

        Uri srcUri = Uri.parse(srcPath);

        // Size cap follows total RAM: under 2560 MB gives 1080, under 3584 MB gives 1280, and
        // anything larger keeps 1440. A 3000 MB device therefore loads at most 1280.
        MaxSize = 1440;
        double memSize = MemoryInfoUtils.getTotalMemoryMb(getApplicationContext());
        if (memSize < 2560) {
            MaxSize = 1080;
        } else if (memSize < 3584) {
            MaxSize = 1280;
        }
        BitmapLoader.load(this, srcUri, MaxSize, new BitmapLoader.LoadCallback() {
            @Override
            public void onLoaded(Bitmap bm) {
                if (bm == null || bm.isRecycled()) {
                    return;
                }

                int fixWidth = bm.getWidth();
                int fixHeight = bm.getHeight();


                // With cutScale 2 each remainder is 0 or 1, so difW / 2 and difH / 2 are 0 and the
                // copy starts at the top-left corner, dropping the last column or row when it is
                // odd.
                int difW = fixWidth % cutScale;
                int difH = fixHeight % cutScale;
                fixWidth = fixWidth - difW;
                fixHeight = fixHeight - difH;
                if (difW > 0 || difH > 0) {
                    // A 1-pixel side would trim to 0, and Bitmap.createBitmap rejects a zero size,
                    // so it is clamped back to 1.
                    if (fixWidth <= 0) fixWidth = 1;
                    if (fixHeight <= 0) fixHeight = 1;
                    Bitmap tmp = Bitmap.createBitmap(fixWidth, fixHeight, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(tmp);
                    canvas.drawBitmap(bm, new Rect(difW / 2, difH / 2, fixWidth, fixHeight), new Rect(0, 0, fixWidth, fixHeight), null);
                    // 裁剪之前的不要了。
                    bm.recycle();
                    bm = tmp;
                }
                srcBitmap = bm;
                // Caching runs on the worker thread; the UI steps below are posted to mHandler
                // because the load callback's thread is not assumed to be the main one.
                workHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveSrcTmp();
                    }
                });

                // No mask yet means segmentation runs now; an existing mask skips it and the
                // overlay is shown after a 3 s delay.
                if (maskBitmap == null || maskBitmap.isRecycled()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                srcImgView.setImageBitmap(srcBitmap);
                                setContainerSize(srcBitmap.getWidth(), srcBitmap.getHeight(), false);
                            } else {
                                srcImgView.setImageBitmap(null);
                            }
                            outputImgView.setVisibility(View.INVISIBLE);
                            showProcessDialog("Auto process ...");
                            hideBottomButton();
                            autoRecognized();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                srcImgView.setImageBitmap(srcBitmap);
                                setContainerSize(srcBitmap.getWidth(), srcBitmap.getHeight(), false);
                            } else {
                                srcImgView.setImageBitmap(null);
                            }

                            // After 3 s the overlay is shown with its blink animation; if it
                            // cannot be built, the selected effect is applied directly instead.
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    hideProcessDialog();
                                    showBottomBtn();
                                    outputBmp = createRedMaskBmp(srcBitmap, maskBitmap);
                                    if (outputBmp != null && !outputBmp.isRecycled()) {
                                        outputImgView.setImageBitmap(outputBmp);
                                        outputImgView.setVisibility(View.VISIBLE);
                                        showMaskBmpAnim();
                                    } else {
                                        onEffectBtnClicked();
                                        outputBmp = null;
                                        outputImgView.setImageBitmap(null);
                                        outputImgView.setVisibility(View.INVISIBLE);
                                    }
                                }
                            }, 3000);

                        }
                    });
                }

            }
        });

    }

    /**
     * A REQUEST_CUT_OK reply swaps in the edited source and mask after 100 ms, rebuilds the
     * overlay and refreshes the current effect view. Any other REQUEST_CUT reply just clears the
     * static fields. A REQUEST_CHOOSE_BG reply carrying a URI becomes a custom background effect.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SELECT_EFFECT_BG) {
            if (resultCode == 4) {
            }
        } else if (requestCode == REQUEST_CUT) {
            if (resultCode == REQUEST_CUT_OK) {

                showProcessDialog("");
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {


                        // The old source is recycled only when it is not the very object handed
                        // back, because onCutBtnClicked passed this same bitmap out through the
                        // static field.
                        if (srcBitmap != null && !srcBitmap.isRecycled() && srcBitmap != ManualAdjustMaskActivity.sourceBitmap) {
                            srcImgView.setImageBitmap(null);
                            srcBitmap.recycle();
                            Log.e("dfbasdfasdf", "11111");
                        }

                        srcBitmap = ManualAdjustMaskActivity.sourceBitmap;
                        if (srcBitmap != null && !srcBitmap.isRecycled()) {
                            srcImgView.setImageBitmap(srcBitmap);
                            Log.e("dfbasdfasdf", "222");

                        } else {
                            // Falls back to the "src_tmp" cache when nothing usable came back; if
                            // the cache also misses, the source stays null.
                            srcBitmap = getSrcTmp();
                            if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                srcImgView.setImageBitmap(srcBitmap);
                                Log.e("dfbasdfasdf", "333");

                            } else {
                                srcBitmap = null;
                                srcImgView.setImageBitmap(null);
                                Log.e("dfbasdfasdf", "444");

                            }
                        }

                        // Same identity check for the mask, so a mask handed straight back is not
                        // recycled and then reused.
                        if (maskBitmap != null && !maskBitmap.isRecycled() && maskBitmap != ManualAdjustMaskActivity.resultBitmap) {
                            maskBitmap.recycle();
                            Log.e("dfbasdfasdf", "555");

                        }
                        // Cleared so bounds are recomputed for the new mask by initType or
                        // getMaskRect.
                        maskRect = null;
                        maskBitmap = ManualAdjustMaskActivity.resultBitmap;

                        ManualAdjustMaskActivity.sourceBitmap = null;
                        ManualAdjustMaskActivity.resultBitmap = null;

                        if (srcBitmap != null && !srcBitmap.isRecycled() && maskBitmap != null && !maskBitmap.isRecycled()) {
                            Log.e("dfbasdfasdf", "666");

                            outputBmp = createRedMaskBmp(srcBitmap, maskBitmap);
                            showBottomBtn();
                            if (outputBmp != null && !outputBmp.isRecycled()) {
                                Log.e("dfbasdfasdf", "777");

                                outputImgView.setImageBitmap(outputBmp);
                                outputImgView.setVisibility(View.VISIBLE);
                                showMaskBmpAnim(false);
                                // The current effect is rebuilt for the new mask. A
                                // VideoComposeView is destroyed and dropped first; for other views
                                // onEffectBtnClicked calls onDestroy itself.
                                if(effectView != null){
                                    Log.e("dfbasdfasdf", "888");
                                    if(effectView instanceof VideoComposeView){
                                        effectView.onDestroy();
                                        effectView = null;
                                        onEffectBtnClicked();
                                    }else {
                                        onEffectBtnClicked();
                                    }
                                }
                            } else {
                                Log.e("dfbasdfasdf", "999");

                                outputBmp = null;
                                outputImgView.setImageBitmap(null);
                                outputImgView.setVisibility(View.INVISIBLE);
                                if(effectView != null) {
                                    if (effectView instanceof VideoComposeView) {
                                        effectView.onDestroy();
                                        effectView = null;
                                        onEffectBtnClicked();
                                    }else if(effectView instanceof BodyEffectView){
                                        // When no overlay could be built, a BodyEffectView keeps
                                        // running and only receives the new mask.
                                        effectView.replaceSourceBitmap(maskBitmap);
                                    }
                                }
                            }
                        }
                        hideProcessDialog();


                    }
                }, 100L);


            } else {
                // Cancelled or other replies leave this activity's own bitmaps in place and only
                // drop the extra static references.
                ManualAdjustMaskActivity.sourceBitmap = null;
                ManualAdjustMaskActivity.resultBitmap = null;
            }
        } else if (requestCode == REQUEST_CUT) {
            if (resultCode == REQUEST_CUT_FAILUER) {
                setResult(REQUEST_CUT_FAILUER);
                finishNOAd();
            }
        } else if (requestCode == REQUEST_CHOOSE_BG) {
            // data can be null on this path; the resulting exception is caught, selectedImage
            // stays null and the method returns.
            if (resultCode == Activity.RESULT_OK) {
                Uri selectedImage = null;
                try {
                    selectedImage = data.getData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (selectedImage == null) return;
                configUserPath(selectedImage);
            }
        }
    }

    /**
     * Wraps the picked URI in a custom-type EffectRes; onSpiralItemClick leads through
     * onEffectBtnClicked to the custom branch of initEffectRes, which loads it as the background.
     */
    private void configUserPath(Uri selectedImage) {

        EffectRes bg = new EffectRes();
        bg.setName("Bg");
        bg.setBgUri(selectedImage);
        bg.setGroupname("Bg");
        bg.setType(EffectRes.Type.custom);

        onSpiralItemClick(bg);
    }

    /**
     * Returns false for a null context or when there is no active network.
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    public int getImageQuality() {
        int img_quality = 800;

        try {
    /*
     * Android每个进程可申请的内存和具体机型有关,因此不同机型每个进程申请的内存大小都是不一样的，我们可以通过如下代码，获取每个进程可申请的最大内存
     */
            ActivityManager activityManager = (ActivityManager)
                    getSystemService(Context.ACTIVITY_SERVICE);
            // Side of a square image that would use 5% of the per-app heap class. A 64 MB class
            // gives sqrt(64 × 0.05 / 4 × 10^6), about 894; a 256 MB class gives about 1789, which
            // is capped at 1400; classes of 48 MB or less, or any exception, keep 800.
            int memClass = activityManager.getMemoryClass();
            if (memClass <= 48) {
                return img_quality;
            }
            // 取可用内存的 5%，按每像素 4 字节估算正方形图片的边长，最大 1400
            double side = Math.sqrt(memClass * 0.05F / 4.0F * 1E06F);
            if (side > 1400) {
                side = 1400;
            }
            img_quality = (int) side;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return img_quality;
    }


    private void delSrcTmp() {
        BitmapLoader2.remove("src_tmp");
    }

    /**
     * Returns the cached copy under "src_tmp"; callers check the result for null and recycled
     * state before using it.
     */
    private Bitmap getSrcTmp() {
        return BitmapLoader2.get("src_tmp");
    }

    /**
     * Skips caching when the source is missing or recycled, leaving any earlier cached copy in
     * place.
     */
    private void saveSrcTmp() {

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            BitmapLoader2.put("src_tmp", srcBitmap);
        }
    }


    private void ___AutoRecognized____() {
    }

    private void hideBottomButton() {
    }

    /**
     * Segmentation is started on the worker thread only when there is no usable mask and a usable
     * source; every other case just restores the buttons and hides the progress mask.
     */
    private void autoRecognized() {

        if (maskBitmap == null || maskBitmap.isRecycled()) {
            if (srcBitmap == null || srcBitmap.isRecycled()) {
                showBottomBtn();
                hideProcessDialog();
                return;
            }

        } else {
            showBottomBtn();
            hideProcessDialog();
            return;
        }
        workHandler.post(new Runnable() {
            @Override
            public void run() {
                requestProcess(srcBitmap);
            }
        });
    }

    private void showBottomBtn() {

    }

    /**
     * Computes the mask's content bounds once and keeps them in maskRect. Bounds with zero width
     * or height, for example (0, 0, 0, 0), mean the mask holds no content: the mask is recycled
     * and nulled and false is returned, which makes the segmentation success callback throw.
     */
    private boolean getMaskRect() {
        synchronized (mutexLock) {
            if (maskRect == null || maskRect.right - maskRect.left <= 0 || maskRect.bottom - maskRect.top <= 0) {
                Rect rect = BitmapBoundsUtil.findContentBounds(maskBitmap);
                maskRect = rect;
                if (rect.right - rect.left <= 0 || rect.bottom - rect.top <= 0) {
                    if (maskBitmap != null && !maskBitmap.isRecycled()) {
                        maskBitmap.recycle();
                    }
                    maskBitmap = null;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Builds two linked horizontal lists. Tapping a group tab scrolls the item list to that
     * group's first item, and scrolling the item list moves the tab selection to the group of the
     * first visible item.
     */
    private void initEffectView() {
        RecyclerView vg = (RecyclerView) findViewById(R.id.type_recycler);
        galleryTopAdapter = new EffectGroupAdapter(this, false);
        vg.setAdapter(galleryTopAdapter);
        // Exceptions thrown while laying out children are caught and dropped here, as in the item
        // list's manager below.
        vg.setLayoutManager(new CenterLayoutManager(this, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                }
            }
        });

        galleryTopAdapter.setGroupSelectListener(new EffectGroupAdapter.GroupSelectListener() {
            @Override
            public void onGroupSelected(EffectRes res, int position) {
                try {
                    List<EffectRes> groupRes = EffectManager.getInstance().getEffectGroupResForSimple();
                    String groupName = EffectManager.getInstance().getEffectGroupNameForSimple().get(position);
                    // Finds the first item of the tapped group in the manager's flat list; index
                    // stays 0 when no item matches.
                    int index = 0;
                    for (int i = 0; i < groupRes.size(); i++) {
                        EffectRes res2 = groupRes.get(i);
                        if (res2.groupname.equals(groupName)) {
                            index = i;
                            break;
                        }
                    }
                    // Items are taken to be 95 dp wide. At density 3 that is 285 px, so group
                    // index 4 targets 1140 px; with scrolledX at 300 the list scrolls by 840.
                    int itemWidth = 95;
                    int locationX = DisplayUtils.dpToPx(CutSpiralActivity.this, itemWidth);
                    int scrollDis = locationX * index - scrolledX;
                    effectRecyclerView.scrollBy(scrollDis, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        galleryTopAdapter.setSelectedPosition(this.selGroupIndex);
        vg.scrollToPosition(this.selGroupIndex);

        LinearLayoutManager manager = new LinearLayoutManager(this) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (Exception e) {
                }
            }
        };

        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        effectRecyclerView.setLayoutManager(manager);

        effectAdapter = new EffectSimpleAdapter(this, EffectListFragment.m_CurrentResList);
        // With showAd set, an online effect not yet downloaded opens the ad dialog; without it,
        // the download starts and the progress panel appears. Downloaded and local effects are
        // applied at once.
        effectAdapter.setSelectListener(new EffectSimpleAdapter.EffectSelectListener() {
            @Override
            public void onEffectSelected(EffectRes res, int index, boolean showAd) {
                if (showAd) {
                    if (res != null && res.isOnlineRes()) {
                        EffectOnlineRes onlineRes = (EffectOnlineRes) res;
                        if (!onlineRes.isDownloaded()) {
                            showDownloadAd(res, index, showAd);
                        } else {
                            onSpiralItemClick(res);
                        }
                    } else {
                        onSpiralItemClick(res);
                    }
                } else {
                    if (res != null && res.isOnlineRes()) {
                        EffectOnlineRes onlineRes = (EffectOnlineRes) res;
                        if (!onlineRes.isDownloaded()) {
                            curDownloadEffectRes = onlineRes;
                            // onDownloadMessage only acts on messages whose arg2 is 1, the same
                            // number passed here.
                            onlineRes.downloadRes(CutSpiralActivity.this, 1);
                            showDownloadProgressBar();
                        } else {
                            onSpiralItemClick(res);
                        }
                    } else {
                        onSpiralItemClick(res);
                    }
                }
            }
        });
        effectRecyclerView.setAdapter(effectAdapter);
        effectRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The first visible adapter position is looked up in the manager's flat list to
                // find its group; an out-of-range position throws and is caught.
                scrolledX += dx;
                int findPosition = manager.findFirstVisibleItemPosition();
                try {
                    EffectManager effectManager = EffectManager.getInstance();
                    EffectRes res = effectManager.getEffectGroupResForSimple().get(findPosition);
                    String groupName = res.groupname;
                    int groupPosition = effectManager.getEffectGroupNameForSimple().indexOf(groupName);
                    galleryTopAdapter.setSelectedPosition(groupPosition);
                    vg.scrollToPosition(groupPosition);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Posted so it runs after the list is attached. The initial jump is not reported through
        // onScrolled dx, so scrolledX is set directly to selIndex × 95 dp.
        effectRecyclerView.post(() -> {
            try {
                int scrollIndex = selIndex;
                effectRecyclerView.scrollToPosition(scrollIndex);
                effectAdapter.setSelectedPosition(scrollIndex);
                scrolledX = DisplayUtils.dpToPx(CutSpiralActivity.this, 95) * scrollIndex;
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * A null resource only clears the selection. Taps are ignored while isProcessing is set;
     * otherwise the resource becomes current and its view is built.
     */
    final void onSpiralItemClick(final EffectRes res) {
        if (res == null) {
            curEffectRes = null;
            return;
        }

        if (isProcessing) return;

        curEffectRes = res;
        onEffectBtnClicked();
    }

    /**
     * Placeholder "no effect" entry used by the none button and by onEffectBtnClicked while an
     * online effect is still downloading.
     */
    private void initDefaultRes() {

        none = new EffectRes();
        none.setGroupname("None");
        none.setName("Transparent");
        none.setDisIconPath("effect_de/default_bg.png");
        none.setIconPath("effect_de/default_bg.png");
    }


    /**
     * The handler's switch handles no message codes, so only Runnables posted to workHandler do
     * work on this thread.
     */
    private void initWorkThread() {

        mHandlerThread = new HandlerThread("handlerThread");
        mHandlerThread.start();

        workHandler = new Handler(mHandlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Finishes only when the user confirms in the dialog; cancelling leaves the screen open.
     */
    public void onBackImpl() {
        ExitConfirmDialog c = new ExitConfirmDialog(this);
        c.setListener(new ExitConfirmDialog.DialogActionListener() {
            @Override
            public void onConfirm() {
                finish();
            }

            @Override
            public void cancel() {
            }
        });
        c.show();
    }

    /**
     * Releases every bitmap this activity holds, destroys the effect view, detaches the group
     * adapter from its manager and drops pending main-thread callbacks.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Images are cleared from the views before their bitmaps are recycled, so no view keeps
        // drawing a recycled bitmap.
        srcImgView.setImageBitmap(null);
        outputImgView.setImageBitmap(null);
        bgImgView.setImageBitmap(null);

        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcBitmap.recycle();
        }
        srcBitmap = null;

        if (bgBitmap != null && !bgBitmap.isRecycled()) {
            bgBitmap.recycle();
        }
        bgBitmap = null;

        if (fgBitmap != null && !fgBitmap.isRecycled()) {
            fgBitmap.recycle();
        }
        fgBitmap = null;

        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
        }
        maskBitmap = null;
        if (outputBmp != null && !outputBmp.isRecycled()) {
            outputBmp.recycle();
        }
        outputBmp = null;


        if (effectView != null) {
            effectView.onDestroy();
        }
        effectView = null;


        if (galleryTopAdapter != null) {
            galleryTopAdapter.unregisterFromManager();
            galleryTopAdapter = null;
        }

        mHandler.removeCallbacksAndMessages(null);


        EventBus.getDefault().unregister(this);
    }

    /**
     * Sizes the preview to the source's aspect ratio, restores the source from the cache if it is
     * gone, clears the overlay and background, and opens ManualAdjustMaskActivity with the source
     * and mask in its static fields. Taps within the following 800 ms are ignored.
     */
    public void onCutBtnClicked() {
        if (isProcessing) return;
        isProcessing = true;

        // With no source, the preview re-fits its current shape; otherwise it fits the source
        // inside the full width and the screen height minus 145 dp.
        if (srcBitmap == null || srcBitmap.isRecycled()) {
            setContainerSize(curViewContainerWidth, curViewContainerHeight, false);
        } else {
            int availableHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(this, 145);
            setContainerSize(srcBitmap.getWidth(), srcBitmap.getHeight(), viewContainerWidth, availableHeight);
        }

        if (srcBitmap == null || srcBitmap.isRecycled()) {
            srcBitmap = getSrcTmp();
        }
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            srcImgView.setImageBitmap(srcBitmap);
            srcImgView.setVisibility(View.VISIBLE);
        } else {
            srcImgView.setImageBitmap(null);
        }

        outputImgView.setImageBitmap(null);
        outputImgView.setVisibility(View.INVISIBLE);

        // Overlay and background are recycled unless they are the same object as the source, which
        // is handed on below.
        if (outputBmp != null && !outputBmp.isRecycled() && outputBmp != srcBitmap) {
            outputBmp.recycle();
        }
        outputBmp = null;

        bgImgView.setImageBitmap(null);
        bgImgView.setVisibility(View.INVISIBLE);
        if (bgBitmap != null && !bgBitmap.isRecycled() && bgBitmap != srcBitmap) {
            bgBitmap.recycle();
        }
        bgBitmap = null;


        // onActivityResult reads these fields back on REQUEST_CUT_OK and clears them in every
        // REQUEST_CUT outcome.
        ManualAdjustMaskActivity.sourceBitmap = srcBitmap;
        ManualAdjustMaskActivity.resultBitmap = maskBitmap;

        Intent CutIntent = new Intent(this, ManualAdjustMaskActivity.class);
        CutIntent.putExtra("From", "fromCutEffect");
        startActivityForResult(CutIntent, REQUEST_CUT);
        // isProcessing is released after a short delay whether or not the cut screen has returned.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isProcessing = false;
            }
        }, 800L);


    }

    /**
     * Runs on the main thread through EventBus. A finished download starts the delayed 10-to-100
     * count, an error closes the panel, and progress shows arg1 / 10 as a percentage, so an arg1
     * of 455 shows 45%.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadMessage(Message msg) {
        // Only messages tagged with arg2 equal to 1, the value passed to downloadRes here, are
        // handled.
        if (msg.arg2 != 1) {
            return;
        }
        Object object = msg.obj;
        if (!(object instanceof EffectOnlineRes)) {
            return;
        }
        EffectOnlineRes onlineRes = (EffectOnlineRes) object;
        // While a download is pending, events for any other resource are ignored; with none
        // pending, every resource's events pass.
        if (curDownloadEffectRes != null && !curDownloadEffectRes.equals(onlineRes)) {
            return;
        }
        String message = onlineRes.getDownloadMessage();
        switch (message) {
            case "DownloadFinish":
                if (downloadProgress != null) {
                    delayStartProgress = 10;
                    downloadDelayHandler.post(delayRunnable);
                }
                break;
            case "DownloadError":
                hideDownloadProgressBar();
                break;
            case "DownloadProgress":
                if (downloadProgress != null) {
                    // arg1 is divided by 10 for display, so full progress arrives as 1000 and
                    // shows 100%.
                    downloadProgressBar.setProgress(msg.arg1 / 10);
                    downloadProgress.setText((msg.arg1 / 10) + "%");
                }
                break;
        }
    }

    /**
     * Chooses the view class for the "paste", "fore_back_filter" or "stuff_body" type, hands it
     * the config and the mask with its bounds, and adds it centred in mainViewContainer, scaled to
     * fit the screen width and the screen height minus 250 dp.
     */
    private void initType(String type, String resPath, String config, int width, int height, boolean isUpdate) {
        if (mainViewContainer.getChildCount() > 0) {
            mainViewContainer.removeAllViews();
        }
        if (TextUtils.equals(type, "paste")) {
            effectView = new PasteView(this);
        }
        else if(TextUtils.equals(type, "fore_back_filter")){
            effectView = new BackForeWithFilterView(this);
        }
        else if(TextUtils.equals(type, "stuff_body")){
            effectView = new StuffBodyView(this);
        }

        if (effectView == null) return;
        RectF avatarAreaInContainer = null;
        // The stored maskRect is reused when present; otherwise it is computed from the mask's
        // content bounds and kept for later calls.
        if (maskRect != null) {
            avatarAreaInContainer = new RectF(maskRect.left, maskRect.top, maskRect.right, maskRect.bottom);
        } else {
            maskRect = BitmapBoundsUtil.findContentBounds(maskBitmap);
            avatarAreaInContainer = new RectF(maskRect.left, maskRect.top, maskRect.right, maskRect.bottom);
        }
        effectView.loadConfig(resPath, config);
        effectView.setSourceBitmap(maskBitmap, avatarAreaInContainer);

        int screenWidth = DisplayUtils.getScreenWidth(this);
        int screenHeight = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(this, 250);

        // The smaller scale keeps the config's aspect ratio. For 1080 by 1920 on a 1080 by 2400
        // screen at density 3, the height limit is 1650 px, the scales are 1.0 and 0.859, and the
        // view becomes 928 by 1650.
        float widthScale = screenWidth / (float)width;
        float heightScale = screenHeight / (float)height;

        float scale = Math.min(widthScale, heightScale);

        // Compound assignment from a float narrows back to int, so fractional pixels are dropped.
        width *= scale;
        height *= scale;

        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(width, height);
        p.gravity = Gravity.CENTER;

        View view = (View) effectView;
        // A view can have only one parent, and addView throws if it is still attached elsewhere.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        mainViewContainer.addView(view, p);
    }

    /**
     * Reads "type", "view", "width" and "height" from the effect config. A missing key throws a
     * JSONException, which is caught and logged, so no view is built.
     */
    void initData(String workPath, JSONObject data, boolean isUpdate) {
        try {
            String type = data.getString("type");
            String config = data.getString("view");
            int width = data.getInt("width");
            int height = data.getInt("height");
            String res = workPath;
            initType(type, res, config, width, height, isUpdate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMaskBmpAnim() {
        showMaskBmpAnim(true);
    }

    /**
     * Fades the overlay from 0 to 1 in 500 ms; ShowAdAfterHideListener receives showAd when the
     * animation ends.
     */
    private void showMaskBmpAnim(boolean showAd) {
        if (outputBmp == null || outputBmp.isRecycled()) {
            outputImgView.setImageBitmap(null);
            outputBmp = null;
        }
        isStartClicke = false;
        outputImgView.setVisibility(View.VISIBLE);
        outputImgView.setAlpha(0f);
        ValueAnimator anim = ValueAnimator.ofFloat(0.f, 1.f);
        anim.setDuration(500);
        // Three reverse repeats give four passes, 0→1→0→1→0, so the overlay blinks twice in about
        // two seconds and ends fully transparent.
        anim.setRepeatCount(3);
        anim.setRepeatMode(ValueAnimator.REVERSE);
        anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mu = (float) animation.getAnimatedValue();
                outputImgView.setAlpha(mu);
            }
        });
        anim.addListener(new ShowAdAfterHideListener(this, showAd));
        anim.start();
    }

    private void hideProcessDialog() {
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    private void showProcessDialog(String message) {
        if (maskView != null) {
            if (progressTextView != null) {
                progressTextView.setText(message);
            }
            maskView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Fits w by h inside maxWidth by maxHeight, keeping its aspect ratio. 3000 by 4000 in 1020 by
     * 1700 gives 1020 by 1360. w and h must be non-zero, since both are divisors.
     */
    private void setContainerSize(int w, int h, int maxWidth, int maxHeight) {
        int tW = maxWidth;
        int tH = tW * h / w;
        if (tH > maxHeight) {
            tH = maxHeight;
            tW = tH * w / h;
        }
        curViewContainerWidth = tW;
        curViewContainerHeight = tH;
        viewContainer.getLayoutParams().width = curViewContainerWidth;
        viewContainer.getLayoutParams().height = curViewContainerHeight;
        viewContainer.requestLayout();
    }

    /**
     * Same fit against the preview box from onCreate. When animating, only the target size is
     * stored and startLayoutChangeAnimatorAnim moves the layout toward it.
     */
    private void setContainerSize(int w, int h, boolean animation) {
        int tW = viewContainerWidth;
        int tH = tW * h / w;
        if (tH > viewContainerHeight) {
            tH = viewContainerHeight;
            tW = tH * w / h;
        }
        curViewContainerWidth = tW;
        curViewContainerHeight = tH;
        if (animation){
            startLayoutChangeAnimatorAnim();
        } else {
            viewContainer.getLayoutParams().width = curViewContainerWidth;
            viewContainer.getLayoutParams().height = curViewContainerHeight;
            viewContainer.requestLayout();
        }
    }

    /**
     * Interpolates the container's layout width and height from their current values to the stored
     * target over 300 ms, requesting layout on each frame.
     */
    private void startLayoutChangeAnimatorAnim() {
        if (viewContainer != null) {
            oldViewContainerWidth = viewContainer.getLayoutParams().width;
            oldViewContainerHeight = viewContainer.getLayoutParams().height;
        }
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 100f);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue() / 100f;
                if (viewContainer != null) {
                    viewContainer.getLayoutParams().width = (int) (oldViewContainerWidth
                            + (curViewContainerWidth - oldViewContainerWidth) * progress);
                    viewContainer.getLayoutParams().height = (int) (oldViewContainerHeight
                            + (curViewContainerHeight - oldViewContainerHeight) * progress);
                    viewContainer.requestLayout();
                }
            }
        });
        animator.start();
    }

    /**
     * Needs a selected effect plus a usable source and mask. An online effect not yet downloaded
     * starts downloading and shows the placeholder meanwhile. Otherwise the preview becomes a
     * square and a masked view, a video compose view, or a config-driven view from initEffectRes
     * is built.
     */
    public void onEffectBtnClicked() {
        if (curEffectRes == null || srcBitmap == null || srcBitmap.isRecycled() ||
                maskBitmap == null || maskBitmap.isRecycled()) {
            return;
        }

        if (curEffectRes instanceof EffectOnlineRes) {
            EffectOnlineRes onlineRes = (EffectOnlineRes) curEffectRes;
            if (!onlineRes.isDownloaded()) {
                curDownloadEffectRes = onlineRes;
                onlineRes.downloadRes(this, 1);
                // Replaces the selection with the placeholder and renders it; the chosen online
                // effect is kept only in curDownloadEffectRes until the user applies it from the
                // progress panel.
                onSpiralItemClick(none);
                showDownloadProgressBar();
                return;
            } else {
                EffectManager.getInstance().onResClick((EffectOnlineRes) curEffectRes);
            }
        }
        viewContainer.setVisibility(View.GONE);

        bottomBar.setVisibility(View.VISIBLE);
        View btnCut = findViewById(R.id.iv_cut);
        btnCut.setVisibility(View.VISIBLE);

        View successBtn = findViewById(R.id.success_btn);
        successBtn.setVisibility(View.VISIBLE);

        if (effectView != null) {
            effectView.onDestroy();
        }
        // The square side is the screen height minus 182 dp, capped at the screen width. On a 1080
        // by 2400 screen at density 3, 1854 is capped to 1080.
        int tW = DisplayUtils.getScreenHeight(this) - DisplayUtils.dpToPx(this, 182);
        int maxHeight = DisplayUtils.getScreenWidth(this);
        if (tW > maxHeight) tW = maxHeight;
        setContainerSize(tW, tW, true);

        // Only the None and Video types are built here. Every other type goes through
        // initEffectRes, which reads its config and adds its own view through initType.
        if (curEffectRes.getType().equals(EffectRes.Type.None)) {
            effectView = new MaskedEffectView(this, tW, tW);
        } else if (curEffectRes.getType().equals(EffectRes.Type.Video)){
            effectView = new VideoComposeView(this, tW, tW);
        } else {
            initEffectRes(curEffectRes, curEffectRes.isLock);
            return;
        }

        mainViewContainer.removeAllViews();
        mainViewContainer.addView((View) effectView, new FrameLayout.LayoutParams(tW, tW, Gravity.CENTER));

        srcImgView.setVisibility(View.INVISIBLE);

        effectView.setResource(curEffectRes, srcBitmap, maskBitmap, maskRect);
    }

    public void onShareClicked() {
        if (curEffectRes == null) {
            return;
        }
        startSaveBitmap();
    }

    /**
     * Saves the current effect. Views implementing EffectFrameContract render asynchronously
     * through a save callback, with a progress view for video. A BodyEffectView renders a bitmap
     * at the config width on this thread and saves it directly.
     */
    private void startSaveBitmap() {
        if (isProcessing) return;
        if (srcBitmap == null || srcBitmap.isRecycled()) return;
        if (effectView == null) return;
        if (isSaving) return;
        isProcessing = true;
        isSaving = true;
        // Kept as the fallback image if frame rendering fails; it is saved with recycleAfterSave
        // false, so the source itself is never recycled.
        Bitmap cacheBitmap = srcBitmap;

        if (curEffectRes == null) {
            saveToSd(cacheBitmap,false);
            isSaving = false;
            return;
        }

        if (effectView instanceof EffectFrameContract) {
            VideoSaveProgressView progressView = findViewById(R.id.progress_view);
            progressView.setCurrent(0);

            TextView progressTv = findViewById(R.id.progress_tv);
            progressTv.setText("0%");

            if (curEffectRes.getType().equals(EffectRes.Type.Video)){
                View waitView = findViewById(R.id.wait_view);
                waitView.setVisibility(View.VISIBLE);
                effectView.onPause();
            }

            effectView.setSaveCallback(new EffectFrameLayout.SaveCallback() {
                @Override
                public void onResult(boolean success, boolean isVideo, Bitmap bitmap, int progress) {

                    Log.d("savetest", "videosave listener:progress " + progress);

                    // For video, progress updates the ring and label on each callback; only
                    // success clears both flags and opens sharing with the video path.
                    if (isVideo) {
                        VideoSaveProgressView progressView = findViewById(R.id.progress_view);
                        progressView.setCurrent(progress);

                        TextView progressTv = findViewById(R.id.progress_tv);
                        progressTv.setText(progress + "%");

                        if (success) {
                            View waitView = findViewById(R.id.wait_view);
                            waitView.setVisibility(View.GONE);
                            isProcessing = false;
                            isSaving = false;
                            saveVideoStartShare();
                        }
                        return;
                    }

                    View waitView = findViewById(R.id.wait_view);
                    waitView.setVisibility(View.GONE);

                    // A rendered frame is recycled after saving; on failure the source is saved
                    // instead and kept.
                    if (success)
                        saveToSd(bitmap, true);
                    else
                        saveToSd(cacheBitmap, false);
                    isSaving = false;
                }
            });
            return;
        } else if(effectView instanceof BodyEffectView){
            saveToSd(getSaveBitmap(), true);
            isSaving = false;
            return;
        }
    }

    /**
     * Renders the effect at the width from mJSONObject. Any exception, including missing config,
     * yields null, and saveToSd then just clears isProcessing.
     */
    private Bitmap getSaveBitmap() {
        try {
            if(effectView == null || maskBitmap == null || maskBitmap.isRecycled()){
                return null;
            }
            JSONObject config = mJSONObject;
            int width = config.getInt("width");
            Bitmap saveBitmap = effectView.createPreviewBitmap(width);
            // null is returned when the render is the mask object itself, because the caller
            // recycles the saved bitmap and that would destroy maskBitmap.
            if(saveBitmap == maskBitmap || saveBitmap == null || saveBitmap.isRecycled()){
                return null;
            }else{
                return saveBitmap;
            }
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Does nothing if the activity is finishing; otherwise it opens sharing with the effect view's
     * video path and clears isProcessing 800 ms later.
     */
    private void saveVideoStartShare() {
        if (isFinishing()) return;
        Intent shareIntent = new Intent(this, EffectShareActivity.class);
        shareIntent.putExtra("uri_video",
                effectView.getVideoSavePath());
        shareIntent.putExtra("isFromEffect", true);
        startActivity(shareIntent);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isProcessing = false;
            }
        }, 800L);
    }

    /**
     * Runs on the worker thread. On success the cut-out subject and its bounds replace maskBitmap
     * and maskRect, then the overlay is shown on the UI thread. On error, or if starting
     * segmentation throws, a transparent mask the size of the source is used and the manual cut
     * screen opens.
     */
    private void requestProcess(Bitmap bt) {
        if (bt == null || bt.isRecycled()) {
            showBottomBtn();
            hideProcessDialog();
            return;
        }

        try {
            SegmentationHelper.getInstance().segment(bt,0, new SegmentationHelper.SegmentCallback() {
                @Override
                public void onSuccess(Bitmap resultMask) {
                    if(resultMask == null || resultMask.isRecycled()){
                        throw new RuntimeException("result mask error");
                    }

                    // maskBitmap becomes the source cut out by the returned mask, not the raw
                    // segmentation mask.
                    maskBitmap = getForeResultBitmap(srcBitmap, resultMask);


                        // Empty bounds make getMaskRect drop the mask and return false, and this
                        // branch then throws.
                        if (getMaskRect()) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showBottomBtn();
                                    outputBmp = createRedMaskBmp(srcBitmap, maskBitmap);
                                    if (outputBmp != null && !outputBmp.isRecycled()) {
                                        outputImgView.setImageBitmap(outputBmp);
                                        outputImgView.setVisibility(View.VISIBLE);
                                        showMaskBmpAnim();
                                    } else {
                                        onEffectBtnClicked();
                                        outputBmp = null;
                                        outputImgView.setImageBitmap(null);
                                        outputImgView.setVisibility(View.INVISIBLE);
                                    }
                                    hideProcessDialog();
                                }
                            });
                        } else {
                            throw new RuntimeException("checkMaskRect error");
                        }

                }

                @Override
                public void onError(Exception e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A blank transparent mask of the source's size lets the manual cut
                            // screen start from nothing.
                            if (maskBitmap == null || maskBitmap.isRecycled()) {
                                if (srcBitmap != null && !srcBitmap.isRecycled()) {
                                    maskBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                                }
                            }
                            showBottomBtn();
                            hideProcessDialog();
                            onFailedCutBtnClicked();
                            findViewById(R.id.iv_cut).setVisibility(View.VISIBLE);
                            findViewById(R.id.success_btn).setVisibility(View.VISIBLE);
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // Same recovery as onError, for failures thrown while starting segmentation.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (maskBitmap == null || maskBitmap.isRecycled()) {
                        if (srcBitmap != null && !srcBitmap.isRecycled()) {
                            maskBitmap = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), Bitmap.Config.ARGB_8888);
                        }
                    }
                    showBottomBtn();
                    hideProcessDialog();
                    onFailedCutBtnClicked();
                    findViewById(R.id.iv_cut).setVisibility(View.VISIBLE);
                    findViewById(R.id.success_btn).setVisibility(View.VISIBLE);
                }
            });
        }
    }
    /**
     * Marks the hand-off to the cut screen as a failed-segmentation case through hasOriginal
     * before opening it; nothing happens while the activity is finishing.
     */
    private void onFailedCutBtnClicked() {
        if(isFinishing()) return;
        ManualAdjustMaskActivity.hasOriginal = true;
        onCutBtnClicked();
    }
    /**
     * Returns a new bitmap of bm's size holding bm kept only where mask is opaque. The mask is
     * expected to match bm's size, since pixels outside its bounds keep bm unchanged.
     */
    public Bitmap getForeResultBitmap(Bitmap bm, Bitmap mask) {
        Bitmap result = Bitmap.createBitmap(bm.getWidth(), bm.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint mPaint = new Paint();

        mPaint.setXfermode(null);
        mCanvas.drawBitmap(bm, new Matrix(), mPaint);
        // DST_IN scales each drawn pixel's alpha by the mask's alpha: mask alpha 0 clears it, 255
        // keeps it, and 128 leaves it about half transparent.
        mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        mCanvas.drawBitmap(mask, new Matrix(), mPaint);
        mPaint.setXfermode(null);
        return result;
    }
    /**
     * Copies the source and draws the mask over it as a translucent tint whose strength follows
     * mask alpha; it returns null if either input is missing or recycled.
     */
    private Bitmap createRedMaskBmp(Bitmap srcBmp, Bitmap maskBitmap) {
        if (srcBmp == null || srcBmp.isRecycled() || maskBitmap == null || maskBitmap.isRecycled()) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(srcBmp.getWidth(), srcBmp.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        // Each output channel is taken from the mask's alpha alone. A mask pixel with alpha 255
        // becomes roughly red 244, green 0, blue 176, alpha 128, blended over the source; alpha 0
        // leaves the source unchanged.
        ColorMatrix mat = new ColorMatrix(new float[] {

                0f, 0f, 0f, 0.957f, 0f,

                0f, 0f, 0f, 0f, 0f,

                0f, 0f, 0f, 0.69f, 0f,

                0f, 0f, 0f, 0.5f, 0f,
        });

        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(mat);
        paint.setColorFilter(filter);
        paint.setAntiAlias(true);

        // The source goes down first with no paint, then the tinted mask is drawn over it.
        canvas.drawBitmap(srcBmp, 0, 0, null);
        canvas.drawBitmap(maskBitmap, 0, 0, paint);
        return bitmap;
    }

    // 把缩小后的遮罩放大 scale 倍，并把灰度转为 alpha 通道
    private Bitmap processMaskToBmp2(Bitmap srcBmp, Bitmap mask, int scale) {
        // Returns null when the mask times scale does not match the source size, recycling the
        // mask first. Scales other than 1, 2 or 3 throw inside the try and also end with null.
        Bitmap result = null;
        try {
            int maskW = mask.getWidth();
            int maskH = mask.getHeight();
            if (maskW * scale != srcBmp.getWidth() || maskH * scale != srcBmp.getHeight()) {
                mask.recycle();
                return null;
            }
            int maskSize = maskW * maskH;
            int[] maskPixels = new int[maskSize];
            mask.getPixels(maskPixels, 0, maskW, 0, 0, maskW, maskH);
            boolean smallMask = maskW <= 256 && maskH <= 256;
            int dstW = srcBmp.getWidth();
            int dstH = srcBmp.getHeight();
            int dstSize = dstW * dstH;
            int[] dstPixels = new int[dstSize];
            // With scale 1 the mask is converted in place and returned. setPixels needs a mutable
            // mask; otherwise the exception is caught and null comes back.
            if (scale == 1) {
                for (int i = 0; i < maskSize; i++) {
                    // Alpha comes from the low byte of each pixel and the colour is white; gray
                    // 200 becomes 0xC8FFFFFF.
                    maskPixels[i] = (maskPixels[i] & 0xff) << 24 | 0xffffff;
                }
                mask.setPixels(maskPixels, 0, maskW, 0, 0, maskW, maskH);
                return mask;
            }
            // Masks no larger than 256 by 256 take the sharpen-and-threshold route; larger ones
            // are copied block by block straight into alpha.
            if (smallMask) {
                // 小遮罩先放大成灰度图，锐化后再按阈值转为 alpha
                int[] grayPixels = new int[dstSize];
                if (scale == 2) {
                    for (int i = 0; i < maskSize; i++) {
                        int row = i / maskW;
                        int col = i % maskW;
                        int gray = maskPixels[i] & 0xff;
                        int color = 0xff000000 | gray << 16 | gray << 8 | gray;
                        // Mask pixel (row, col) fills the 2 by 2 block whose top-left index is
                        // first. With maskW 100 and dstW 200, i 101 is row 1, column 1, giving
                        // first 402 and second 602.
                        int first = row * 2 * dstW + col * 2;
                        int second = (row * 2 + 1) * dstW + col * 2;
                        grayPixels[first] = color;
                        grayPixels[second] = color;
                        grayPixels[first + 1] = color;
                        grayPixels[second + 1] = color;
                    }
                } else {
                    if (scale != 3) {
                        // Reached inside the try, so the exception is caught and result is still
                        // null when returned.
                        throw new Exception("Not Support");
                    }
                    for (int i = 0; i < maskSize; i++) {
                        int gray = maskPixels[i] & 0xff;
                        int row = i / maskW;
                        int col = i % maskW;
                        int color = 0xff000000 | gray << 16 | gray << 8 | gray;
                        // Same block mapping for scale 3: three rows of three pixels each,
                        // starting at first, second and third.
                        int first = row * 3 * dstW + col * 3;
                        int second = (row * 3 + 1) * dstW + col * 3;
                        int third = (row * 3 + 2) * dstW + col * 3;
                        grayPixels[first] = color;
                        grayPixels[second] = color;
                        grayPixels[third] = color;
                        grayPixels[first + 1] = color;
                        grayPixels[first + 2] = color;
                        grayPixels[second + 1] = color;
                        grayPixels[second + 2] = color;
                        grayPixels[third + 1] = color;
                        grayPixels[third + 2] = color;
                    }
                }
                if (dstW <= 0) dstW = 1;
                if (dstH <= 0) dstH = 1;
                result = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
                result.setPixels(grayPixels, 0, dstW, 0, 0, dstW, dstH);
                // The gray image is sharpened on the GPU and read back into grayPixels, so the
                // thresholds below act on the sharpened values.
                GpuDisplayConfig gpuDisplay = new GpuDisplayConfig(this);
                gpuDisplay.setFilter(new SharpenFilter(2.0F));
                Bitmap filtered = gpuDisplay.getFilteredBitmap(result);
                filtered.getPixels(grayPixels, 0, dstW, 0, 0, dstW, dstH);
                for (int i = 0; i < dstSize; i++) {
                    int gray = grayPixels[i] & 0xff;
                    int alpha;
                    // Gray above 150 is opaque and below 90 transparent; values between map
                    // linearly, so gray 120 gives alpha 128.
                    if (gray > 150) {
                        alpha = 255;
                    } else if (gray < 90) {
                        alpha = 0;
                    } else {
                        gray -= 90;
                        alpha = (int) (gray / 60.0F * 256.0F);
                    }
                    dstPixels[i] = alpha << 24 | 0xffffff;
                }
                filtered.recycle();
            } else if (scale == 2) {
                for (int i = 0; i < maskSize; i++) {
                    int row = i / maskW;
                    int col = i % maskW;
                    int color = (maskPixels[i] & 0xff) << 24 | 0xffffff;
                    int first = row * 2 * dstW + col * 2;
                    int second = (row * 2 + 1) * dstW + col * 2;
                    dstPixels[first] = color;
                    dstPixels[second] = color;
                    dstPixels[first + 1] = color;
                    dstPixels[second + 1] = color;
                }
            } else {
                if (scale != 3) {
                    throw new Exception("Not Support");
                }
                for (int i = 0; i < maskSize; i++) {
                    int alpha = (maskPixels[i] & 0xff) << 24;
                    int row = i / maskW;
                    int col = i % maskW;
                    int color = alpha | 0xffffff;
                    int first = row * 3 * dstW + col * 3;
                    int second = (row * 3 + 1) * dstW + col * 3;
                    int third = (row * 3 + 2) * dstW + col * 3;
                    dstPixels[first] = color;
                    dstPixels[second] = color;
                    dstPixels[third] = color;
                    dstPixels[first + 1] = color;
                    dstPixels[first + 2] = color;
                    dstPixels[second + 1] = color;
                    dstPixels[second + 2] = color;
                    dstPixels[third + 1] = color;
                    dstPixels[third + 2] = color;
                }
            }
            // The block-copy paths never created a bitmap, so one is made here; the sharpen path
            // reuses its gray bitmap and overwrites its pixels.
            if (result == null || result.isRecycled()) {
                result = Bitmap.createBitmap(dstW, dstH, Bitmap.Config.ARGB_8888);
            }
            result.setPixels(dstPixels, 0, dstW, 0, 0, dstW, dstH);
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private void cutTimeAyEvent(final long time){
        long differ = System.currentTimeMillis() - time;
        if (differ >= 2000 && differ < 4000) {
        } else if (differ >= 4000 && differ < 6000) {
        } else if (differ >= 6000 && differ < 8000) {
        } else if (differ >= 8000 && differ < 10000) {
        } else if(differ >= 10000){
        }
    }

    /**
     * Back is always consumed. During saving or processing it does nothing; an open download panel
     * is closed first; otherwise the exit dialog appears.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!isSaving && !isProcessing) {
                if (downLoadProgressView != null && downLoadProgressView.getVisibility() == View.VISIBLE) {
                    hideDownloadProgressBar();
                    return true;
                }
                onBackImpl();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Finds the download panel views and sets their listeners only once, guarded by
     * downLoadProgressView being null. Closing drops the pending download; the bar only becomes
     * tappable once delayRunnable finishes.
     */
    private void initDownLoadProgressIds() {
        if (downLoadProgressView == null) {
            downLoadProgressView = findViewById(R.id.download_container);
            downloadProgress = findViewById(R.id.download_progress);
            downloadProgressBar = findViewById(R.id.downloadProgressBar);
            downloadAdContainer = findViewById(R.id.native_ad_fl);
            View closeView = findViewById(R.id.download_close);
            closeView.setOnClickListener(v -> {
                curDownloadEffectRes = null;
                hideDownloadProgressBar();
            });
            // Applies the downloaded effect through onSpiralItemClick, then clears it and closes
            // the panel.
            downloadProgressBar.setOnClickListener(v ->{
                if (curDownloadEffectRes != null) {
                    onSpiralItemClick(curDownloadEffectRes);
                }
                curDownloadEffectRes = null;
                hideDownloadProgressBar();
            });
            downloadProgressBar.setClickable(false);
        }
    }

    /**
     * Resets the bar and label to 0% and tries to fill the panel's native ad slot.
     */
    final void showDownloadProgressBar() {
        initDownLoadProgressIds();
        downLoadProgressView.setVisibility(View.VISIBLE);
        downloadProgressBar.setProgress(0);
        downloadProgress.setText("0%");
        showDownloadNativeViewAd();
    }



    /**
     * Clears the pending download, empties the ad slot and stops delayRunnable so the fake count
     * no longer updates hidden views.
     */
    private void hideDownloadProgressBar() {
        initDownLoadProgressIds();
        curDownloadEffectRes = null;
        downloadAdContainer.removeAllViews();
        downLoadProgressView.setVisibility(View.GONE);
        downloadDelayHandler.removeCallbacks(delayRunnable);
    }

    /**
     * Loads the image at MaxSize and shows it as the background on the UI thread, animating the
     * preview to its aspect ratio. isProcessing is cleared and the progress mask hidden in every
     * case that reaches the UI step.
     */
    public void getImgOriSize(Uri uri, boolean isCapture) {
        BitmapLoader.load(this, uri, MaxSize, new BitmapLoader.LoadCallback() {
            @Override
            public void onLoaded(final Bitmap bm) {
                if (bm == null || bm.isRecycled()) return;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (bm != null && !bm.isRecycled()) {
                            isChangedBg = true;
                            bgImgView.setImageBitmap(null);

                            // An immutable result is replaced by a mutable ARGB_8888 copy, and the
                            // original is recycled.
                            if (bm.isMutable()) {
                                bgBitmap = bm;
                            } else {
                                bgBitmap = bm.copy(Bitmap.Config.ARGB_8888, true);
                                bm.recycle();
                            }

                            bgImgView.setImageBitmap(bgBitmap);
                            bgImgView.setVisibility(View.VISIBLE);
                            lastShowImgView = bgImgView;

                            effectAdapter.notifyDataSetChanged();
                            isChangedBg = true;
                            setContainerSize(bgBitmap.getWidth(), bgBitmap.getHeight(), true);
                        }
                        isProcessing = false;
                        hideProcessDialog();
                    }
                });
            }
        });

    }

    /**
     * Makes the bottom bar visible and grows its height from 0 to its current layout height over
     * 300 ms.
     */
    final void startShowBottomBarAnimatorAnim() {
        if (bottomBar != null) {
            bottomBar.setVisibility(View.VISIBLE);
            int endHeight = bottomBar.getLayoutParams().height;
            ValueAnimator animator = ValueAnimator.ofInt(0, endHeight);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    if (bottomBar != null) {
                        bottomBar.getLayoutParams().height = value;
                        bottomBar.requestLayout();
                    }
                }
            });
            animator.start();
        }
    }

    /**
     * Shrinks the bar to 0 over 300 ms, then hides it.
     */
    private void startHideBottomBarAnimatorAnim() {
        if (bottomBar != null) {
            int startHeight = bottomBar.getLayoutParams().height;
            ValueAnimator animator = ValueAnimator.ofInt(startHeight, 0);
            animator.setDuration(300);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int value = (int) animation.getAnimatedValue();
                    if (bottomBar != null) {
                        bottomBar.getLayoutParams().height = value;
                        bottomBar.requestLayout();
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomBar.setVisibility(View.GONE);
                    // The original height is restored after hiding, so the next show animation has
                    // a target to grow to.
                    bottomBar.getLayoutParams().height = startHeight;
                    showBottomBtn();
                }
            });
            animator.start();
        }
    }

    /**
     * Shows the effect's icon, centre-cropped with 15-pixel rounded corners; the video button
     * leads to the rewarded ad and both buttons dismiss the dialog.
     */
    public void showDownloadAd(EffectRes res, int index, boolean showAd) {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_download_ad_layout);
        dialog.getWindow().setBackgroundDrawableResource(R.drawable.dialog_downlord_shape);

        ImageView imageView = dialog.findViewById(R.id.dialog_download_ad_image);
        Glide.with(this).load(res.getIconPath())
                .apply(new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                        new com.bumptech.glide.load.resource.bitmap.RoundedCorners(15)))
                .into(imageView);

        dialog.getWindow().findViewById(R.id.dialog_download_ad_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDownloadReward(res, index, showAd);
                dialog.dismiss();
            }
        });

        dialog.getWindow().findViewById(R.id.dialog_download_ad_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Does nothing when the "main_ba_as" switch is off or the container already holds a view.
     * Otherwise, if the first show fails, it retries on each loaded-state change until a banner
     * shows, then removes its own observer.
     */
    final void showBannerViewAd(){
        boolean adSwitch = AdConfig.isShowEnabled("main_ba_as");
        if (!adSwitch) {
            return;
        }
        if (adContainer.getChildCount() != 0) {
            return;
        }
        adIsShow = BannerAdManager.getInstance().show(adContainer, "cut_spiral");
        if (!adIsShow) {
            // The observer is tied to this activity's lifecycle and also removes itself after a
            // successful show.
            BannerAdManager.getInstance().getLoadedLiveData().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    adIsShow = BannerAdManager.getInstance().showAd(adContainer,"cut_spiral", false);
                    if (adIsShow){
                        BannerAdManager.getInstance().getLoadedLiveData().removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Same retry pattern for the native ad in the download panel, gated by "share_na_as" and the
     * slot being empty.
     */
    private void showDownloadNativeViewAd() {
        boolean adSwitch = AdConfig.isShowEnabled("share_na_as");
        if (!adSwitch) {
            return;
        }
        if (downloadAdContainer.getChildCount() != 0) {
            return;
        }
        downloadAdIsShow = NativeAdManager.getInstance().showAd(downloadAdContainer, "download");
        if (!downloadAdIsShow) {
            AdManager.getInstance().getLoadState().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    downloadAdIsShow = NativeAdManager.getInstance().showAdInGroup(downloadAdContainer, "download", false);
                    if (downloadAdIsShow) {
                        AdManager.getInstance().getLoadState().removeObserver(this);
                    }
                }
            });
        }
    }

    /**
     * Shows a rewarded ad when getBackAdTag is non-empty, which in this class it is;
     * SpiralItemRewardCallback receives the effect. Any exception finishes the activity without an
     * ad.
     */
    private void showDownloadReward(EffectRes res, int index, boolean showAd) {
        if (rewardAdManager == null) {
            return;
        }
        try {
            String tag = getBackAdTag();
            if (!TextUtils.isEmpty(tag)) {
                rewardAdManager.showAdIfAvailable(this, new SpiralItemRewardCallback(this, res));
            }
        } catch (Exception e) {
            finishNOAd();
        }
    }

    /**
     * Reads config.json from the effect's folder, from assets for ImgAssets and from disk when the
     * file exists, then builds the view through initData. A custom background has no config, so
     * one is made from the loaded image's shape.
     */
    void initEffectRes(EffectRes res, boolean isUpdate) {
        String workPath = res.getResPath(this);
        String configPath =  workPath + "/config.json";
        File f = new File(configPath);
        // Asset-backed effects skip the file check, because the same relative path is opened from
        // the APK's assets.
        if ((EffectRes.Type.ImgAssets == res.getType()) || f.exists()) {
            try {
                InputStreamReader inputReader = null;
                if ((EffectRes.Type.ImgAssets == res.getType())) {

                    inputReader = new InputStreamReader(getAssets().open(configPath));
                } else {
                    inputReader = new InputStreamReader(new FileInputStream(f));
                }
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                String Result = "";
                // Lines are joined without separators, which leaves valid JSON intact.
                while ((line = bufReader.readLine()) != null) {
                    Result += line;
                }
                bufReader.close();
                inputReader.close();
                mJSONObject = new JSONObject(Result);
                if ((EffectRes.Type.ImgAssets == res.getType())) {
                    workPath = "file:///android_asset/" + workPath;
                }
                if (mJSONObject != null) {
                    initData(workPath, mJSONObject, isUpdate);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (EffectRes.Type.custom == res.getType()) {
            try {
                int quality = getImageQuality();
                int x = quality;
                // Called from onEffectBtnClicked with curEffectRes, so the URI read here belongs
                // to res. The load size comes from getImageQuality, such as 894 for a 64 MB heap
                // class.
                BitmapLoader.load(this, curEffectRes.getBgUri(), x, new BitmapLoader.LoadCallback() {
                    @Override
                    public void onLoaded(Bitmap b) {
                        if (b == null || b.isRecycled()) {
                            return;
                        }
                        int width = b.getWidth();
                        int height = b.getHeight();
                        String view = "";
                        // A landscape background fills the full height ("h_percent" 1.0); a square
                        // or portrait one fills the full width.
                        if (width > height) {
                            view = "{\"f_type\":9,\"h_percent\":\"1.0\"}";
                        } else {
                            view = "{\"f_type\":9,\"w_percent\":\"1.0\"}";
                        }
                        // The save renders at the background's width, as at an effect config's.
                        mJSONObject = new JSONObject(Collections.singletonMap("width", width));
                        initType("fore_back_filter", "", view, width, height, isUpdate);
                        if (effectView instanceof BackForeWithFilterView) {
                            ((BackForeWithFilterView) effectView).setUserBg(b);
                        }

                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * A new intent finishes this screen without an ad and starts a fresh instance with that
     * intent.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        finishNOAd();
        startActivity(intent);
    }

    /**
     * Lifecycle pause and resume are forwarded to the current effect view.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(effectView!= null){
            effectView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(effectView != null){
            effectView.onPause();
        }
    }

    /**
     * Listener for ImageSaver. It clears isProcessing when the save ends and can recycle the saved
     * bitmap once it is written.
     */
    class SaveCallback implements SaveResultListener {
        private final boolean recycleAfterSave;
        private final Bitmap bitmap;

        public SaveCallback(CutSpiralActivity cutSpiralActivity, boolean recycleAfterSave, Bitmap bitmap) {
            this.recycleAfterSave = recycleAfterSave;
            this.bitmap = bitmap;
        }


        /**
         * Opens sharing with the saved file path. The bitmap is recycled only when it was rendered
         * for this save; isProcessing clears 800 ms later.
         */
        @Override
        public void onSaved(String path, Uri uri) {
            findViewById(R.id.save_wait_view).setVisibility(View.GONE);
            Intent shareIntent = new Intent(CutSpiralActivity.this, EffectShareActivity.class);
            shareIntent.putExtra("uri", path);
            shareIntent.putExtra("isFromEffect", true);
            startActivity(shareIntent);
            if (recycleAfterSave) {
                bitmap.recycle();
            }
            mHandler.postDelayed(() -> isProcessing = false, 800L);
        }

        /**
         * On failure only the wait view and isProcessing are reset; the bitmap is not recycled.
         */
        @Override
        public void onError(Exception exception) {
            findViewById(R.id.save_wait_view).setVisibility(View.GONE);
            isProcessing = false;
        }
    }

    /**
     * Writes a PNG into the app's pictures directory. A missing or recycled bitmap skips saving
     * and just clears isProcessing so later saves are not blocked.
     */
    private void saveToSd(Bitmap bitmap, boolean recycleAfterSave){
        if (bitmap != null && !bitmap.isRecycled()) {
            findViewById(R.id.save_wait_view).setVisibility(View.VISIBLE);
            ImageSaver.save(MVApplication.getContext(),
                    bitmap,
                    SaveDirectory.PICTURESAPPDIR,
                    Bitmap.CompressFormat.PNG,
                    new SaveCallback(this, recycleAfterSave, bitmap));
        } else{
            isProcessing = false;
        }
    }

    /**
     * Overrides of BaseAdActivity hooks, both "cut_spiral"; showDownloadReward requires
     * getBackAdTag to be non-empty.
     */
    @Override
    protected String getBackAdTag() {
        return "cut_spiral";
    }

    @Override
    protected String getAppOpenTag() {
        return "cut_spiral";
    }
}
